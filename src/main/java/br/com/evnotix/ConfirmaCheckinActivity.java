/*
 * Confirms a check-in by showing the place name. On close it opens PessoasNoLocalActivity with the
 * place's name, id and featured flag plus chk set to true, then finishes so back does not return
 * here.
 */
package br.com.evnotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmaCheckinActivity extends Activity {
    private String nomeLocal;
    private String idLocal;
    private Boolean localDestaque;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirma_checkin);

        Intent intent = getIntent();
        // The starting intent must carry extras; namePlace, idLocal and local_destaque are read
        // from them.
        final Bundle params = intent.getExtras();
        nomeLocal = params.getString("namePlace");
        idLocal = params.getString("idLocal");
        // Defaults to false when the caller did not pass the flag.
        localDestaque = params.getBoolean("local_destaque", false);

        ((TextView) findViewById(R.id.nome_local)).setText(nomeLocal);

        Button fechar = (Button) findViewById(R.id.btn_fechar);
        fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentPeople = new Intent(ConfirmaCheckinActivity.this, PessoasNoLocalActivity.class);
                Bundle params = new Bundle();
                params.putString("namePlace", nomeLocal);
                params.putString("idLocal", idLocal);
                params.putString("namePlace", nomeLocal);
                params.putBoolean("local_destaque", localDestaque);
                params.putBoolean("chk", true);
                intentPeople.putExtras(params);
                ConfirmaCheckinActivity.this.startActivity(intentPeople);
                ConfirmaCheckinActivity.this.finish();
            }
        });
    }

}
