/*
 * Hands the application context to ObjectBox in onCreate, which runs before any activity, so every
 * screen can ask for the store.
 */
package ixtavel.dibepoma;

import android.app.Application;

import ixtavel.dibepoma.utilita.ObjectBox;

/**
 * Application dell'app: passa il proprio contesto a ObjectBox, che apre lo store al primo uso.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ObjectBox.init(this);
    }
}
