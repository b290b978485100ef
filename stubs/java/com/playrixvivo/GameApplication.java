// Stand-in for the channel SDK's GameApplication (com.playrixvivo): the Application base the game's application extends.
package com.playrixvivo;

import android.app.Application;

public class GameApplication extends Application {
}
