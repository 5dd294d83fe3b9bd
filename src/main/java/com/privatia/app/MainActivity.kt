/*
 * Starts the app's Compose screen tree: the window is made edge-to-edge, then the root navigation
 * composable is shown inside the theme and a full-screen surface.
 */
package com.privatia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.privatia.app.ui.navigation.PrivaTiaAppRoot
import com.privatia.app.ui.theme.PrivaTiaTheme
import com.privatia.app.ui.theme.ZhiaiColors

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the first composed frame already draws behind the system bars.
        enableEdgeToEdge()
        setContent {
            PrivaTiaTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = ZhiaiColors.bgPrimary) {
                    PrivaTiaAppRoot()
                }
            }
        }
    }
}
