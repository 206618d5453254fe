/*
 * Renders the album screen for a back-stack entry, passing its "id" argument as text, popping the
 * stack on back and navigating to the "detail/{id}" route when an item is picked.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hsy.page.Home.Detail.AlbumScreen

class AlbumDestination(private val  navController: NavHostController):@Composable (AnimatedVisibilityScope, NavBackStackEntry) ->Unit{
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        // With no arguments Bundle this yields the text "null"; with a Bundle lacking "id" it
        // yields "0", since Bundle.getInt defaults to 0.
        val id = entry.arguments?.getInt("id").toString()
        AlbumScreen(
            id = id,
            onBackPress = { navController.popBackStack() },
            onNavigateToDetail = {
                detailId ->
                navController.navigate("detail/$detailId")
            },
            navController
        )
    }
}
