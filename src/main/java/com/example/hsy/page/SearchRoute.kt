/*
 * Wraps the search screen as a navigation destination; each invoke, given a scope and back stack
 * entry, renders it with the held controller.
 */
package com.example.hsy.page

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hsy.page.Search.SearchScreen

class SearchRoute(
    private val navController: NavHostController
){
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry) {
        SearchScreen(navController)
    }
}
