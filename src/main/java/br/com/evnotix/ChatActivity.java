/*
 * Runs a one-to-one QuickBlox chat screen with a matched user and lets the user undo the match.
 * onCreate applies the header theme and starts a background chat login. Once the login succeeds,
 * initViews reads the partner from the launch extras, builds the private chat manager and starts a
 * Timer. Every 3 seconds that Timer creates a session, signs the static qbUser in and fetches the
 * newest 100 dialog messages, appending only those newer than the last fetch. Unmatching stops
 * polling and sends a PUT to the app's service; it then either reports an error code and resumes
 * polling or opens CombinacaoActivity. A pause not preceded by back, up or a successful unmatch
 * finishes the chat and opens PrincipalActivity, and onDestroy then cancels the timer, logs out
 * and releases the manager.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.evnotix.auxiliar.ChatManager;
import br.com.evnotix.auxiliar.PrivateChatManagerImpl;
import br.com.evnotix.entidade.QBUserDialog;
import br.com.evnotix.http.HttpUtils;
import br.com.evnotix.layout.ChatAdapter;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public class ChatActivity extends GeralActivity {
    /**
     * Static, so every ChatActivity instance shares it; InitLoginChatTask sets it from the local
     * QuickBlox user, and UnmatchTask and each history poll's sign-in read it.
     */
    private static QBUser qbUser;

    /**
     * Set to "1" on each sent message so the message is kept in the dialog's stored history, which
     * is what loadChatHistory fetches.
     */
    private final String PROPERTY_SAVE_TO_HISTORY = "save_to_history";
    private static final String TAG = ChatActivity.class.getSimpleName();

    public static final String EXTRA_DIALOG = "dialog";
    public static final String EXTRA_MODE = "mode";

    private Button sendButton;
    private EditText messageEditText;
    private ListView messagesContainer;
    private ProgressBar progressBar;
    /**
     * Set just before a deliberate exit (back, up, successful unmatch); onPause reads it to tell
     * such exits apart from the user simply leaving the screen.
     */
    private boolean isBackPressed;

    private ChatAdapter adapter;

    private QBDialog dialog;
    private QBUser usersDialog;
    /**
     * Drives history polling; each loadChatMessages call replaces it, and it is cancelled before
     * unmatching and on every exit path.
     */
    private Timer timer;

    /**
     * Last fetched page, newest first; its index 0 is the marker each poll compares against to
     * count new messages. Null until the first successful fetch.
     */
    private ArrayList<QBChatHistoryMessage> messageHistory;
    /**
     * Launch extras; initViews needs the serializable "usersDialog" entry in them, which start
     * copies in from its bundle.
     */
    private Bundle params;

    private ChatManager chat;

    /**
     * This activity, handed to HttpUtils for the unmatch request.
     */
    private Activity context;

    /**
     * Stays true until the first history load that changes the screen clears it.
     */
    private boolean flagInicial = true;

    /**
     * Runs for every way out of the screen, so it repeats the teardown of onBackPressed. Polling
     * stops first so no new fetch starts, then chat logs out in the background and the manager is
     * released, which is skipped when login or initViews never finished.
     */
    @Override
    protected void onDestroy() {

        if (timer != null) {
            timer.cancel();
        }

        new LogoutChatTask().execute("");

        try {
            if (chat != null) {
                chat.release();
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Logs out of QuickBlox chat only if still logged in, and destroys the chat service once that
     * logout succeeds. Returns "" after a logout request and null otherwise.
     */
    private class LogoutChatTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Cancels polling again whichever caller launched the task, so no fetch starts during
            // logout.
            if (timer != null) {
                timer.cancel();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {

                boolean isLoggedIn = QBChatService.getInstance().isLoggedIn();

                if (isLoggedIn) {
                    QBChatService.getInstance().logout(new QBEntityCallbackImpl<Object>() {
                        @Override
                        public void onSuccess() {
                            QBChatService.getInstance().destroy();
                        }

                    });

                    result = "";
                }


            } catch (Exception e) {
                result = null;
            }
            return result;
        }

    }

    /**
     * The caller's bundle must hold a QBUserDialog under "usersDialog"; without it initViews
     * throws and the screen shows only the no-connection message.
     */
    public static void start(Context context, Bundle bundle) {


        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Polling, the history adapter and the chat manager are set up only after the background
        // chat login in InitLoginChatTask succeeds, and only while the chat is still open. Until
        // then, adapter, usersDialog and dialog stay null.
        setContentView(R.layout.activity_chat);
        context = this;

        restoreActionBar();

        // Pega as preferencia de layuot
        SharedPreferences settings = getSharedPreferences("MyPref", MODE_PRIVATE);
        // A missing theme setting counts as "dia" and gives the orange header; any other value
        // gives the gray header.
        String temaApp = settings.getString("opt_tema", "dia");
        if ("dia".equals(temaApp)) {
            findViewById(R.id.container_nome).setBackgroundColor(getResources().getColor(R.color.laranja_onrange));
        } else {
            findViewById(R.id.container_nome).setBackgroundColor(getResources().getColor(R.color.cinza_header));
        }

        Intent intent = getIntent();
        params = intent.getExtras();

        new InitLoginChatTask().execute("");

    }

    /**
     * Tears down chat and polling at once, then goes through onSupportNavigateUp so isBackPressed
     * is set before finish and the coming onPause does not open PrincipalActivity.
     */
    @Override
    public void onBackPressed() {

        new LogoutChatTask().execute("");

        if (timer != null) {
            timer.cancel();
        }

        try {
            if (chat != null) {
                chat.release();
            }
        } catch (XMPPException e) {
            Log.e(TAG, "failed to release chat", e);
        }

        onSupportNavigateUp();

    }

    /**
     * Shared exit for the action bar's up button and for back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        isBackPressed = true;
        finish();
        return true;
    }

    /**
     * Any pause not marked by isBackPressed, such as switching apps, ends the chat and returns to
     * PrincipalActivity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isBackPressed) {
            Intent intent = new Intent(this, PrincipalActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 0 is the id onOptionsItemSelected matches for unmatch.
        MenuItem itemMenu = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.txt_descombinar));
        itemMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemMenu.setIcon(R.drawable.broken_heart);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;
        switch (item.getItemId()) {
            case 0:

                // Does nothing until initViews has loaded the partner. The first name is the text
                // before the first space, e.g. "Ana Maria" gives "Ana"; a name without spaces is
                // used whole.
                if (usersDialog != null && usersDialog.getFullName() != null) {
                    String nomeCombinacao = usersDialog.getFullName();
                    if (nomeCombinacao.indexOf(" ") != -1) {
                        nomeCombinacao = nomeCombinacao.substring(0, nomeCombinacao.indexOf(" "));
                    }

                    new AlertDialog.Builder(this)
                            .setTitle("Onrange")
                            .setMessage(getResources().getString(R.string.msg_unmatch_1) + " " + nomeCombinacao + getResources().getString(R.string.msg_unmatch_2))
                            .setPositiveButton(getResources().getString(R.string.btn_confirmar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new UnmatchTask().execute("");
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.btn_cancelar), null)
                            .show();
                }

                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }

    /**
     * Undoes the match on the app's service; polling is stopped for the request and restarted only
     * when an error code is reported.
     */
    private class UnmatchTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            if (timer != null) {
                timer.cancel();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String[] retorno = null;

            StringBuilder urlService = new StringBuilder();
            // The service base URL comes from the urlServico string resource.
            urlService.append(getResources().getString(R.string.urlServico) + "match/unmatch");

            try {

                Log.i("Log UNMATCH", "{\"facebook_usuario\":\"" + qbUser.getFacebookId() + "\",\"facebook_usuario2\":\"" + usersDialog.getFacebookId() + "\",\"id_chat\":\"" + dialog.getDialogId() + "\"}");

                // The JSON body is built by string concatenation from both users' getFacebookId
                // values, the QuickBlox token and the dialog id. Any exception, including a null
                // reply, ends in "-1".
                retorno = HttpUtils.acessServicePut(urlService.toString(), "{\"facebook_usuario\":\"" + qbUser.getFacebookId() + "\",\"facebook_usuario2\":\"" + usersDialog.getFacebookId() + "\",\"qbtoken\":\"" + GeralActivity.getQbTokem() + "\",\"id_chat\":\"" + dialog.getDialogId() + "\"}", context);

                // A 200 reply passes its body on and any other status passes its own code, so the
                // codes checked in onPostExecute can arrive either way.
                if (retorno[0].equals("200")) {
                    result = retorno[1];
                } else {
                    result = retorno[0];
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "-1";
            }

            return result;
        }

        protected void onPostExecute(String success) {

            // Each known error code restarts polling, which onPreExecute stopped, and shows its
            // own message. "-1" shows the no-connection message and leaves polling stopped. Any
            // other string counts as success.
            if (success.equals("546")) {
                loadChatMessages(3);
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage("Erro ao buscar ID do usuario 1.")
                        .setPositiveButton("OK", null)
                        .show();

            } else if (success.equals("545")) {
                loadChatMessages(3);
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage("Erro ao buscar ID do usuario 2.")
                        .setPositiveButton("OK", null)
                        .show();
            } else if (success.equals("540")) {
                loadChatMessages(3);
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage("Erro ao desfazer match.")
                        .setPositiveButton("OK", null)
                        .show();
            } else if (success.equals("544")) {
                loadChatMessages(3);
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage("Erro ao apagar chat no QB.")
                        .setPositiveButton("OK", null)
                        .show();
            } else if (success.equals("560")) {
                loadChatMessages(3);
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage("Erro ao desfazer likes.")
                        .setPositiveButton("OK", null)
                        .show();
            } else if (success.equals("-1")) {
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage(getString(R.string.txt_sem_conexao))
                        .setPositiveButton("OK", null)
                        .show();

            } else {
                // Success opens the matches screen in a new task and shuts down this chat's
                // polling and manager; this activity is not finished here.
                Intent intent = new Intent(ChatActivity.this, CombinacaoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // leaving for the matches is no plain pause: onPause must not send the user on to PrincipalActivity
                isBackPressed = true;
                startActivity(intent);
                if (timer != null) {
                    timer.cancel();
                }
                try {
                    if (chat != null) {
                        chat.release();
                    }
                } catch (XMPPException e) {
                    new AlertDialog.Builder(ChatActivity.this)
                            .setTitle("Onrange")
                            .setMessage(getString(R.string.txt_sem_conexao))
                            .setPositiveButton("OK", null)
                            .show();

                }
            }
        }
    }

    /**
     * Reads the locally kept QuickBlox user into the static qbUser and logs into chat off the main
     * thread. Any exception becomes null, which onPostExecute reports as no connection.
     */
    private class InitLoginChatTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {

                qbUser = retornaUserQuickBloxLocal();
                loginToChat(qbUser);
                result = "";
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String success) {

            if (success == null) {
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage(getString(R.string.txt_sem_conexao))
                        .setPositiveButton("OK", null)
                        .show();

            } else if (!isFinishing()) {
                // a chat left before its login ended starts no polling
                try {
                    initViews();
                } catch (Exception e) {
                    new AlertDialog.Builder(ChatActivity.this)
                            .setTitle("Onrange")
                            .setMessage(getString(R.string.txt_sem_conexao))
                            .setPositiveButton("OK", null)
                            .show();
                }

            }

        }

    }

    /**
     * Binds the views, takes partner and dialog from the launch extras, creates the private chat
     * manager for the partner's id and starts 3-second polling. A missing or wrong extra throws,
     * and InitLoginChatTask turns that into the no-connection message.
     */
    private void initViews() throws Exception {

        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageEditText = (EditText) findViewById(R.id.messageEdit);
        sendButton = (Button) findViewById(R.id.chatSendButton);
        TextView companionLabel = (TextView) findViewById(R.id.companionLabel);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        QBUserDialog qbUD = (QBUserDialog) params.getSerializable("usersDialog");
        usersDialog = qbUD;
        dialog = qbUD.getDialog();
        Integer opponentID = qbUD.getId();

        chat = new PrivateChatManagerImpl(this, opponentID);

        // Same first-name rule as the unmatch prompt.
        String nomeCombinacao = usersDialog.getFullName();
        if (nomeCombinacao.indexOf(" ") != -1) {
            nomeCombinacao = nomeCombinacao.substring(0, nomeCombinacao.indexOf(" "));
        }

        companionLabel.setText(nomeCombinacao);

        // Polling starts only after dialog and usersDialog are set, since every history load reads
        // them.
        loadChatMessages(3);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageText = messageEditText.getText().toString();
                // Empty input sends nothing and leaves the field untouched.
                if (TextUtils.isEmpty(messageText)) {
                    return;
                }

                QBChatMessage chatMessage = new QBChatMessage();

                chatMessage.setBody(messageText);
                chatMessage.setProperty(PROPERTY_SAVE_TO_HISTORY, "1");

                try {
                    chat.sendMessage(chatMessage);
                } catch (XMPPException e) {
                    Log.e(TAG, "failed to send a message", e);
                    new AlertDialog.Builder(ChatActivity.this)
                            .setTitle("Onrange")
                            .setMessage(getString(R.string.txt_sem_conexao))
                            .setPositiveButton("OK", null)
                            .show();
                } catch (SmackException sme) {
                    Log.e(TAG, "failed to send a message", sme);
                    new AlertDialog.Builder(ChatActivity.this)
                            .setTitle("Onrange")
                            .setMessage(getString(R.string.txt_sem_conexao))
                            .setPositiveButton("OK", null)
                            .show();
                }

                // Runs after either outcome, so a failed send also clears the typed text.
                messageEditText.setText("");
            }
        });
    }

    /**
     * Appends one message at the bottom and redraws; callers must pass messages oldest first to
     * keep the list in time order.
     */
    public void showMessage(QBChatHistoryMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
    }


    /**
     * Jumps to the last row; with an empty adapter the position is -1.
     */
    private void scrollDown() {
        messagesContainer.setSelection(adapter.getCount() - 1);
    }

    /**
     * Runs on the Timer's own thread each period and starts one history task per tick. A slow
     * fetch does not delay the next tick, so fetches may overlap.
     */
    private class RemindTask extends TimerTask {
        @Override
        public void run() {
            new InnitLoadChatHistoryTask().execute("");
        }
    }

    /**
     * Each call makes a new Timer whose first run is immediate and which then repeats every
     * segundos * 1000 ms, e.g. 3 gives 3000 ms. It overwrites the timer field, so any earlier
     * timer must already be cancelled or it keeps running with no reference.
     */
    private void loadChatMessages(int segundos) {

        timer = new Timer();
        timer.schedule(new RemindTask(), 0, segundos * 1000);
    }

    /**
     * One poll: create a QuickBlox session in the background, sign qbUser in on the main thread,
     * then fetch the dialog history in the sign-in callback.
     */
    public class InnitLoadChatHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {

                ChatActivity.super.criarSessaoQB();
                result = "";
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Polling continues after a failure, so each failing tick shows another no-connection
            // dialog.
            if (result == null) {
                new AlertDialog.Builder(ChatActivity.this)
                        .setTitle("Onrange")
                        .setMessage(getString(R.string.txt_sem_conexao))
                        .setPositiveButton("OK", null)
                        .show();

            } else {

                // Only a successful sign-in goes on to fetch the history.
                QBUsers.signIn(qbUser, new QBEntityCallbackImpl<QBUser>() {
                    @Override
                    public void onSuccess(QBUser user, Bundle args) {
                        super.onSuccess(user, args);
                        loadChatHistory();
                    }

                });
            }
        }


        private void loadChatHistory() {
            QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
            // At most 100 messages, newest first. If more than 100 arrive between polls, the
            // stored newest message is absent and the whole page counts as new.
            customObjectRequestBuilder.setPagesLimit(100);
            customObjectRequestBuilder.sortDesc("date_sent");

            QBChatService.getDialogMessages(dialog, customObjectRequestBuilder, new QBEntityCallback<ArrayList<QBChatHistoryMessage>>() {
                @Override
                public void onSuccess(ArrayList<QBChatHistoryMessage> messages, Bundle args) {
                    // Messages arrive sorted by date_sent descending, so index 0 is the newest.
                    // Those above the newest message of the stored history are new; a poll with
                    // none changes nothing on screen.
                    int novas = 0;
                    // E.g. the stored history starts with id C and the fetch returns E, D, C, B:
                    // the loop stops at C with novas = 2. On the first load messageHistory is
                    // null, so novas stays 0; an empty stored history counts every fetched message
                    // as new.
                    while (messageHistory != null && novas < messages.size() && (messageHistory.isEmpty()
                            || !messages.get(novas).getId().equals(messageHistory.get(0).getId()))) {
                        novas++;
                    }
                    if (messageHistory == null || novas > 0) {

                        messageHistory = messages;

                        // Only the first change builds the adapter. It fills the adapter from the
                        // end of the page so the oldest message comes first, then scrolls to the
                        // newest.
                        if (adapter == null) {
                            adapter = new ChatAdapter(ChatActivity.this, new ArrayList<QBChatHistoryMessage>(), usersDialog);
                            messagesContainer.setAdapter(adapter);
                            for (int i = messageHistory.size() - 1; i >= 0; --i) {
                                QBChatHistoryMessage msg = messageHistory.get(i);
                                showMessage(msg);
                            }

                            scrollDown();
                        }

                        // After the first load, each poll appends its new messages, oldest first.
                        // On the first load they were already added by the loop above, which is
                        // why flagInicial skips them once.
                        if (!flagInicial) {
                            // Walks from novas-1 down to 0; in the example novas = 2 shows D then
                            // E, so the newest lands last.
                            for (int i = novas - 1; i >= 0; --i) {
                                showMessage(messageHistory.get(i));
                            }
                        }

                        flagInicial = false;

                        // The spinner hides on the first load even when the page is empty.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(List<String> errors) {
                    // Errors are only logged; the next tick tries again.
                    Log.e("CHAT", "Load chat history errors: " + errors);
                }
            });
        }


    }

    public enum Mode {PRIVATE, GROUP}


}
