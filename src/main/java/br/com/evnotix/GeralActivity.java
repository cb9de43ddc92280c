/*
 * Base class of the activities shown here. It themes the action bar from the opt_tema preference
 * and bundles the QuickBlox calls that subclasses use. These calls open a session and keep its
 * token in a static field shared by all instances, look up the stored user on QuickBlox, and log
 * into chat with automatic presence. They also send a push event after signing in and report
 * QuickBlox errors to the app's own service. A date helper reformats service timestamps for
 * display.
 */
package br.com.evnotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import br.com.evnotix.entidade.QuickBloxLog;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.google.gson.Gson;
import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackException;

public class GeralActivity extends ActionBarActivity {

	/**
	 * Seconds between presence packets once chat login succeeds.
	 */
	private static final int AUTO_PRESENCE_INTERVAL_IN_SECONDS = 30;
	private SimpleDateFormat dateFormatter;
	private QBChatService chatService;
	/**
	 * Static, so a session token created by any screen is visible to all of them through
	 * getQbTokem.
	 */
	private static String qbTokem;

	private Activity context;

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState);

		context = this;

		restoreActionBar();

	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);

		// ajusta tema
		SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		// No stored value counts as dia; any other value, including an unknown one, gives the
		// night header.
		String temaApp = sharedPreferences.getString("opt_tema", "dia");
		
		if("dia".equals(temaApp)){
			actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),
					R.drawable.header_dia));
		} else {
			actionBar.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),
					R.drawable.header_noite)); 
		}
		
	}

	protected void criarSessaoQB() {

		// Configures the credentials first, then creates the session with them.
		QBSettings.getInstance().fastConfigInit("YOUR_APP_ID",
				"YOUR_AUTH_KEY", "YOUR_AUTH_SECRET");
		try {
			// On failure, the token keeps its previous value and the user sees the no-connection
			// dialog. The exception is not passed on, so callers continue either way.
			qbTokem = QBAuth.createSession().getToken();
		} catch (QBResponseException e) {

			Log.i("QuickBlox", "Erro ao criar sessão.");

			new AlertDialog.Builder(GeralActivity.this)
					.setTitle("Onrange")
					.setMessage(getString(R.string.txt_sem_conexao))
					.setPositiveButton("OK", null).show();
		}
	}

	protected void registraLogErrosQB(String facebookId,
			QBResponseException error, String funcao) {

		QuickBloxLog qbLog = new QuickBloxLog();

		qbLog.setFacebook_usuario(facebookId);
		qbLog.setErro(error.getMessage());
		qbLog.setFuncao(funcao);
		qbLog.setPlataforma("ANDROID");

		String json = new Gson().toJson(qbLog);

		StringBuilder urlService = new StringBuilder();
		urlService.append(getResources().getString(R.string.urlServico)
				+ "erro/adicionaerroqb");

		try {
			String retorno[] = HttpUtils.acessServicePost(
					urlService.toString(), json.replace("[", "")
					.replace("]", ""), context);
			// Only code 559 is logged; any other answer is ignored.
			if ("559".equals(retorno[0])) {
				Log.e("API TRATAMENTO ERROS",
						"559 - Erro ao adicionar erro do QB.");
			}
		} catch (URISyntaxException e) {
			Log.e("API TRATAMENTO ERROS",
					"Erro estranho ao adicionar erro do QB. =)");
			e.printStackTrace();
		}

	}

	public void enviaPush(final QBEvent eventParam,
			String loginQuickBlox, String senhaQuickBlox) {

		// The event is built and sent only inside the sign-in success callback, so a failed
		// sign-in sends nothing. Failures at either step are only logged.
		QBUsers.signIn(loginQuickBlox, senhaQuickBlox,
				new QBEntityCallbackImpl<QBUser>() {
					@Override
					public void onSuccess(QBUser user, Bundle args) {
						Log.i("log sucess", "Login realizado com sucesso");
						// The event passed in is changed in place: push type, production
						// environment and the msg_match text overwrite whatever it carried.
						eventParam.setNotificationType(QBNotificationType.PUSH);
						eventParam.setEnvironment(QBEnvironment.PRODUCTION);
						eventParam.setMessage(getString(R.string.msg_match));
						QBMessages.createEvent(eventParam,
								new QBEntityCallbackImpl<QBEvent>() {
									@Override
									public void onSuccess(QBEvent event,
											Bundle args) {
										Log.i("log sucess envia push",
												"Enviado com sucesso");
									}

									@Override
									public void onError(
											List<String> errors) {
										Log.i("log fail", errors.toString());

									}
								});
					}

					public void onError(List<String> errors) {
						Log.i("log fail", errors.toString());
					}
				});
	}

	public void configChat() {
		QBChatService.setDebugEnabled(false);
		// Init runs only on the first call; later calls just fetch the instance again.
		if (!QBChatService.isInitialized()) {
			QBChatService.init(this);
		}
		chatService = QBChatService.getInstance();
	}

	public void loginToChat(final QBUser qbUser) {
		// Must run before login so that chatService is set.
		configChat();
		chatService.login(qbUser, new QBEntityCallbackImpl<Object>() {
			@Override
			public void onSuccess() {
				// Start sending presences
				try {
					chatService
							.startAutoSendPresence(AUTO_PRESENCE_INTERVAL_IN_SECONDS);
				} catch (SmackException.NotLoggedInException e) {

					new AlertDialog.Builder(GeralActivity.this)
							.setTitle("Onrange")
							.setMessage(getString(R.string.txt_sem_conexao))
							.setPositiveButton("OK", null).show();
				}
			}
		});
	}

	public QBUser retornaUserQuickBloxLocal() {

		QBUser qbUser = null;

		try {
			// Opens a session first. Its own failures are caught inside it, so the lookup below
			// still runs.
			criarSessaoQB();

			SharedPreferences sharedPreferences = getSharedPreferences(
					"MyPref", MODE_PRIVATE);
			String jsonUsr = sharedPreferences.getString("jsonUsuario", null);
			Gson gson = new Gson();
			Usuario usr = gson.fromJson(jsonUsr, Usuario.class);

			qbUser = QBUsers.getUserByFacebookId(usr.getFacebook_usuario());
			// The same stored user field serves as both login and password on the returned user.
			qbUser.setLogin(usr.getFacebook_usuario());
			qbUser.setPassword(usr.getFacebook_usuario());

		} catch (QBResponseException e) {
			// A failed lookup leaves qbUser null, so null is returned.
			return qbUser;
		}

		return qbUser;
	}

	@SuppressLint("SimpleDateFormat")
	protected String dateFormatter(String data) {

		// Turns yyyy-MM-dd HH:mm:ss into dd/MM/yyyy, dropping the time. Null or empty input gives
		// an empty string. Text that does not parse is returned unchanged, since data is
		// reassigned only after a successful parse.
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			if (data != null && data.length() > 0) {
				Date date = dateFormatter.parse(data);
				dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
				data = dateFormatter.format(date);
			} else {
				data = "";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return data;

	}

	public static String getQbTokem() {
		// Returns the token from the last successful criarSessaoQB or setQbTokem call, or null if
		// there was none.
		return qbTokem;
	}

	public static void setQbTokem(String qbTokem) {
		GeralActivity.qbTokem = qbTokem;
	}
	
}
