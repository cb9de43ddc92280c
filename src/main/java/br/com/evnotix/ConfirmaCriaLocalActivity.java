/*
 * Confirms that a place was created by showing the name passed as namePlace. Closing opens
 * FazerCheckinActivity with no extras and finishes, so back skips this screen.
 */
package br.com.evnotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmaCriaLocalActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_cria_local);
        Intent intent = getIntent();
        // The starting intent must carry extras; only namePlace is read.
        Bundle params = intent.getExtras();
        String nomeLocal = params.getString("namePlace");

        ((TextView) findViewById(R.id.nome_local)).setText(nomeLocal);
        Button fechar = (Button) findViewById(R.id.btn_fechar);
        fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             Intent intentFazerCheckin = new Intent(ConfirmaCriaLocalActivity.this,FazerCheckinActivity.class);
             ConfirmaCriaLocalActivity.this.startActivity(intentFazerCheckin);
             ConfirmaCriaLocalActivity.this.finish();
            }
        });
    }

    }
