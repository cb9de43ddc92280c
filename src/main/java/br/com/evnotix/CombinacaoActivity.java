/*
 * Shows the signed-in user's chat partners as a list. On each resume, if there is a connection,
 * the stored user JSON is decoded and CombinacoesTask looks up the matching QB user by Facebook id
 * in the background, using that id as both login and password. recuperaListaChat then signs in,
 * fetches chat dialogs, fetches their occupants, removes the signed-in user's entry and pairs each
 * remaining user with every dialog they occupy. buildListView shows those pairs or an empty-state
 * image and dismisses the progress dialog that CombinacoesTask opened. Leaving through back, up
 * navigation or destruction starts LogoutChatTask to end the chat session.
 */
package br.com.evnotix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.evnotix.entidade.QBUserDialog;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;
import br.com.evnotix.layout.CombinacoesAdapter;

import com.google.gson.Gson;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public class CombinacaoActivity extends GeralActivity
{
    private ListView listaCombinacoes;
    /**
     * Built once in CombinacoesTask.onPreExecute and dismissed by buildListView or after a failed
     * lookup; later resumes reuse this instance without showing it again.
     */
    private ProgressDialog barraProgresso;
    private SharedPreferences sharedPreferences;
    private CombinacoesTask combinacoesTask;
    /**
     * Decoded from the "jsonUsuario" preference on each resume; its Facebook id drives the QB user
     * lookup.
     */
    private Usuario usr;
    /**
     * Set by CombinacoesTask with login and password equal to the Facebook id, then handed to
     * recuperaListaChat for sign-in.
     */
    private QBUser qbUser;

    @Override
    protected void onDestroy()
    {
        // Ends the chat session in the background when the activity is destroyed, in addition to
        // the logout started by back or up navigation.
        new LogoutChatTask().execute("");
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through up navigation, so both paths log out of chat and return to the parent
        // screen the same way.
        onSupportNavigateUp();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        new LogoutChatTask().execute("");
        // android.app.TaskStackBuilder exists only from API 16 (Jelly Bean), so older devices
        // navigate up with NavUtils alone.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? onSupportNavigateUpIceCreamSandwich() : onSupportNavigateUpJellyBean();
    }

    private boolean onSupportNavigateUpIceCreamSandwich()
    {
        // The parent comes from the manifest's parent activity declaration; returning true marks
        // the up event as handled.
        Intent intent = NavUtils.getParentActivityIntent(this);
        NavUtils.navigateUpTo(this, intent);
        this.finish();
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean onSupportNavigateUpJellyBean()
    {
        Intent intent = NavUtils.getParentActivityIntent(this);
        // Starts the parent together with its own declared parent chain as a fresh back stack,
        // then finishes this screen.
        TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
        this.finish();
        return true;
    }

    protected void onResume()
    {
        super.onResume();
        // Without a connection only an alert is shown and no task runs, so the list is not loaded
        // on this resume.
        boolean con = HttpUtils.verificaConexao(this);
        if (!con) {
            new AlertDialog.Builder(this).setTitle("Onrange").setMessage(getString(R.string.txt_sem_conexao)).setPositiveButton("OK", null).show();
        } else {
            // The view, task and user are set again on every resume because an AsyncTask instance
            // can be executed only once.
            listaCombinacoes = (ListView) findViewById(R.id.listaCombinacoes);
            combinacoesTask = new CombinacoesTask();
            String jsonUsr = sharedPreferences.getString("jsonUsuario", null);
            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing "jsonUsuario" entry leaves usr
            // null.
            usr = gson.fromJson(jsonUsr, Usuario.class);
            // The "1" argument is not read by doInBackground.
            combinacoesTask.execute("1");
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combinacao);
        this.restoreActionBar();
        // onCreate runs before onResume, so the preferences are ready when onResume reads the
        // stored user from the same "MyPref" file.
        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

    }

    /**
     * Copies the QB user's profile fields into a QBUserDialog and attaches the dialog, giving one
     * list row per partner and conversation.
     */
    private QBUserDialog criarQBUserDialog (QBUser qbUser, QBDialog dialog){
        QBUserDialog userDialog = new QBUserDialog();
        userDialog.setId(qbUser.getId());
        userDialog.setCreatedAt(qbUser.getCreatedAt());
        userDialog.setUpdatedAt(qbUser.getUpdatedAt());
        userDialog.setFullName(qbUser.getFullName());
        userDialog.setEmail(qbUser.getEmail());
        userDialog.setLogin(qbUser.getLogin());
        userDialog.setLastRequestAt(qbUser.getLastRequestAt());
        userDialog.setFacebookId(qbUser.getFacebookId());
        userDialog.setDialog(dialog);
        return userDialog;
    }

    /**
     * Works as a chain of async callbacks: sign-in, then dialogs, then occupant users, then the
     * list. Errors from the dialog or user lookup are only logged, and buildListView, which
     * dismisses the progress dialog, is then not reached.
     */
    public void recuperaListaChat(final QBUser user) {

        QBUsers.signIn(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(final QBUser userSignIn, Bundle args) {

                QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
                // At most 100 dialogs are requested in this call.
                customObjectRequestBuilder.setPagesLimit(100);

                QBChatService.getChatDialogs(null, customObjectRequestBuilder,
                        new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
                            @Override
                            public void onSuccess(final ArrayList<QBDialog> dialogs,
                                                  Bundle args) {

                                // Ids can repeat across dialogs; for example, dialogs with
                                // occupants [5, 7] and [5, 9] give [5, 7, 5, 9].
                                List<Integer> usersIDs = new ArrayList<Integer>();
                                for (QBDialog dialog : dialogs) {
                                    usersIDs.addAll(dialog.getOccupants());
                                }

                                QBPagedRequestBuilder requestBuilder = new QBPagedRequestBuilder();
                                requestBuilder.setPage(1);
                                // The page size equals the id count, so all requested users fit on
                                // page 1; the example above asks for 4 per page.
                                requestBuilder.setPerPage(usersIDs.size());

                                QBUsers.getUsersByIDs(usersIDs, requestBuilder,
                                        new QBEntityCallbackImpl<ArrayList<QBUser>>() {

                                            @Override
                                            public void onSuccess(ArrayList<QBUser> users,
                                                            Bundle params) {
                                                // remove o proprio usuario da lista de ocupantes
                                                int cont = 0;
                                                // cont ends as the index of the first user whose id
                                                // matches the signed-in user; for example, users [7,
                                                // 5, 9] with own id 5 give cont = 1.
                                                for (QBUser qbUser : users) {
                                                    if (qbUser.getId().equals(userSignIn.getId())){
                                                        break;
                                                    }
                                                    cont++;
                                                }
                                                // The size guard keeps remove from running on an
                                                // empty result.
                                                if (users.size() > 0){
                                                    users.remove(cont);
                                                }
                                                ArrayList<QBUserDialog> userDialogs = new ArrayList<QBUserDialog>();
                                                // Each remaining user is paired with every dialog
                                                // that lists them as an occupant, so a user in two
                                                // dialogs yields two rows, grouped by dialog order.
                                                for (QBDialog dialog : dialogs){
                                                    for (QBUser qbU : users){
                                                        if(dialog.getOccupants().contains(qbU.getId())){
                                                            QBUserDialog userDialog = criarQBUserDialog(qbU, dialog);
                                                            userDialog.setDialog(dialog);
                                                            userDialogs.add(userDialog);
                                                        }
                                                    }
                                                }
                                                // Hands the pairs to the list view, which also
                                                // closes the progress dialog.
                                                buildListView(userDialogs);
                                            }

                                            @Override
                                            public void onError(List<String> errors) {
                                                Log.i("LOG", errors.toString());
                                            }

                                        });
                            }

                            @Override
                            public void onError(List<String> errors) {
                                Log.i("LOG", errors.toString());
                            }
                        });
            }
        });
    }

    /**
     * With no pairs, the empty-state view gets a fixed pixel size per screen density; for example,
     * density 2.0 gives 750 by 750. Any density other than 1.5, 2.0, 3.0 or 4.0 keeps the layout's
     * own size.
     */
    private void buildListView(ArrayList<QBUserDialog> userDialogs) {
        ViewGroup.LayoutParams layoutParams;
        if (userDialogs.size() > 0){
            listaCombinacoes.setAdapter(new CombinacoesAdapter(CombinacaoActivity.this, userDialogs));
        }else {
            View view = findViewById(R.id.sem_combinacoes);
            view.setBackgroundResource(R.drawable.combinacoes_vazio);
            if (this.getResources().getDisplayMetrics().density == 4.0f) {
                layoutParams = view.getLayoutParams();
                layoutParams.height = 1250;
                layoutParams.width = 1250;
            } else if (this.getResources().getDisplayMetrics().density == 3.0f) {
                layoutParams = view.getLayoutParams();
                layoutParams.height = 1000;
                layoutParams.width = 1000;
            } else if (this.getResources().getDisplayMetrics().density == 2.0f) {
                layoutParams = view.getLayoutParams();
                layoutParams.height = 750;
                layoutParams.width = 750;
            } else if (this.getResources().getDisplayMetrics().density == 1.5f) {
                layoutParams = view.getLayoutParams();
                layoutParams.height = 500;
                layoutParams.width = 500;
            }
            // The empty-state view is made visible whichever density branch ran.
            view.setVisibility(View.VISIBLE);
        }
        // Dismissed on both branches; barraProgresso is assigned in CombinacoesTask.onPreExecute
        // before this callback chain starts.
        barraProgresso.dismiss();
    }



    /**
     * Looks up the QB user off the main thread and reports "-1" for failure or "" for success;
     * onPostExecute branches on that value.
     */
    public class CombinacoesTask extends AsyncTask<String, Void, String> {
        Gson gson;

        @Override
        protected void onPreExecute() {

            // The dialog is created and shown only on the first run, and the user can cancel it by
            // touching outside it or pressing back.
            if (barraProgresso == null) {
                barraProgresso = new ProgressDialog(CombinacaoActivity.this);
                barraProgresso.setMessage(getString(R.string.msgload));
                barraProgresso.setCanceledOnTouchOutside(Boolean.TRUE);
                barraProgresso.setCancelable(Boolean.TRUE);
                barraProgresso.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String retornoServico = "-1";
            try {
                criarSessaoQB();
                qbUser = QBUsers.getUserByFacebookId(usr.getFacebook_usuario());
                // Login and password are both set to the Facebook id, so the sign-in in
                // recuperaListaChat uses these credentials.
                qbUser.setLogin(usr.getFacebook_usuario());
                qbUser.setPassword(usr.getFacebook_usuario());
                // Reached only when no QBResponseException was thrown; otherwise the result stays
                // "-1".
                retornoServico = "";
            } catch (QBResponseException e) {
            }
            return retornoServico;
        }

        @Override
        protected void onPostExecute(String retornoServico) {


            // On failure the progress dialog is dismissed and the no-connection alert shown.
            if (retornoServico.equals("-1")) {
                barraProgresso.dismiss();
                new AlertDialog.Builder(CombinacaoActivity.this).setTitle("Onrange").setMessage(getString(R.string.txt_sem_conexao))
                        .setPositiveButton("OK", null).show();
            } else {

                    try{
                        // The progress dialog stays up until buildListView dismisses it. This
                        // catch covers only exceptions thrown while starting the sign-in, not
                        // errors reported later through callbacks.
                        recuperaListaChat(qbUser);

                    } catch (Exception e) {
                        new AlertDialog.Builder(CombinacaoActivity.this).setTitle("Onrange").setMessage(getString(R.string.txt_sem_conexao))
                                .setPositiveButton("OK", null).show();
                    }

            }

        }

        protected void onCancelled() {

        }
    }

    /**
     * Logs out of chat only when the chat service reports a logged-in session. Any exception is
     * ignored, and the result is always null.
     */
    private class LogoutChatTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {


            try {
                boolean usersIsLogin = QBChatService.getInstance().isLoggedIn();

                if (usersIsLogin) {
                    QBChatService.getInstance().logout(new QBEntityCallbackImpl<Object>() {
                        @Override
                        public void onSuccess() {
                            // The chat service is destroyed only inside the logout success
                            // callback.
                            QBChatService.getInstance().destroy();
                        }
                    });
                }

            } catch (Exception e) {
            }
            return null;
        }

    }
}
