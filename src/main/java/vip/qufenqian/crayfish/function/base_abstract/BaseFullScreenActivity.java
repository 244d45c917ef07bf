/*
 * Sets FLAG_FULLSCREEN on the window right after the base onCreate, hiding the status bar in every
 * subclass.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that covers the whole screen, status bar included.
 */
public class BaseFullScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A mask equal to the flag changes only that bit.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
