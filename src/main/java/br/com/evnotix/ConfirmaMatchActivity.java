/*
 * Shows the name of a new match from the nameMatch extra; closing finishes the activity and
 * returns to the screen that started it.
 */
package br.com.evnotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmaMatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_match);
        Intent intent = getIntent();
        // The starting intent must carry extras; nameMatch is the only one read.
        Bundle params = intent.getExtras();
        String nomeMatch = params.getString("nameMatch");

        ((TextView) findViewById(R.id.nome_match)).setText(nomeMatch);

        Button fechar = (Button) findViewById(R.id.btn_fechar);
        fechar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConfirmaMatchActivity.this.finish();
            }
        });
    }

}
