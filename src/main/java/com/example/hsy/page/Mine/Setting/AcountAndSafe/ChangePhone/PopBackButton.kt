/*
 * Renders a transparent button that pops one entry off the navigation back stack when tapped.
 */
package com.example.hsy.page.Mine.Setting.AcountAndSafe.ChangePhone

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavController

import com.example.hsy.util.ColorUtils

@Composable
fun PopBackButton(navController: NavController?){
    Button(
        onClick = {navController?.popBackStack()},
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = ColorUtils.hexToColor("#000000")
        ),
    ) {
    }
}
