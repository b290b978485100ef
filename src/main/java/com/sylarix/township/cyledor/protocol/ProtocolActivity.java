package com.sylarix.township.cyledor.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sylarix.township.R;
import com.sylarix.township.cyledor.CyleDorActivity;

/**
 * The user agreement and privacy policy, shown before the game and again from the game. Agreeing
 * goes on to the game activity; disagreeing leaves the app.
 */
public class ProtocolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_layout);

        findViewById(R.id.protocol_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProtocolActivity.this, CyleDorActivity.class));
                finish();
            }
        });
        findViewById(R.id.protocol_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
    }
}
