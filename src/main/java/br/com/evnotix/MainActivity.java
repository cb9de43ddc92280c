/*
 * Runs the first-launch tutorial and Facebook login, then makes sure the user exists in QuickBlox
 * and the app's web service before opening PrincipalActivity. onCreate skips straight to
 * PrincipalActivity when a user JSON is already saved under "jsonUsuario" in the "MyPref"
 * preferences; otherwise it wires a UiLifecycleHelper whose status callback fetches the Facebook
 * profile once the session opens. That profile, kept in userFace, drives UserLoginTaskFacebook:
 * its background step looks up or signs up the QuickBlox user, posts the user to the login
 * service, and falls back to registration on a 500 answer. onPostExecute turns error codes into
 * dialogs or stores the returned user JSON, while the static contador holds the tutorial step
 * shared by both click listeners.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.evnotix.auxiliar.RoundedImageView;
import br.com.evnotix.entidade.QuickBloxLog;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.fedorvlasov.lazylist.ImageLoader;
import com.google.gson.Gson;
import com.quickblox.auth.QBAuth;
import com.quickblox.core.QBSettings;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class MainActivity extends Activity {

	/**
	 * Static, so the session reference is shared by every instance of this activity; setSession
	 * writes this field rather than an instance one.
	 */
	private static Session session;
	private UiLifecycleHelper uiHelper;
	/**
	 * Set only when the Graph "me" request returns a user with an id; public and static so it is
	 * reachable without this instance.
	 */
	public static String idFacebook = null;
	/**
	 * Written on the UI thread by the Graph callback and read both in onPreExecute and in
	 * doInBackground, so it must be set before the task starts.
	 */
	private GraphUser userFace;
	private UserLoginTaskFacebook mAuthTaskFacebook = null;
	/**
	 * Tutorial step: 0 first image, 1 login button shown and waiting for Facebook, 2 logged in, 3
	 * terms of use shown; being static, it survives activity recreation within the process.
	 */
	private static int contador;
	private Activity context;
	private LoginButton btn_face;
	/**
	 * Saved user JSON from preferences, or null when nobody has logged in yet.
	 */
	private String jsonUsr;

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		MainActivity.session = session;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// facebook
		setSession(new Session(this));
		// Clearing the fresh session's token means a token cached by a previous run is not reused,
		// so the login button starts logged out.
		getSession().closeAndClearTokenInformation();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// para acessar no metodo de conectar
		context = this;

		// Without a connection only the dialog is shown; no listeners are wired, so the tutorial
		// cannot advance on this launch.
		if (!HttpUtils.verificaConexao(context)) {
			new AlertDialog.Builder(this).setTitle("Onrange")
					.setMessage(getString(R.string.txt_sem_conexao))
					.setPositiveButton("OK", null).show();

		} else {

			SharedPreferences sharedPreferences = getSharedPreferences(
					"MyPref", MODE_PRIVATE);
			// A non-null value means an earlier login stored the user, which is what lets the
			// whole tutorial be skipped below.
			jsonUsr = sharedPreferences.getString("jsonUsuario", null);

			btn_face = (LoginButton) findViewById(R.id.login_button);
			// Email, location and birthday requested here are the fields doInBackground later
			// reads from the GraphUser.
			btn_face.setReadPermissions("public_profile", "user_friends",
					"user_location", "user_birthday",
					"email");
			if (jsonUsr == null) {
				// The helper exists only on this branch, which is why every lifecycle override
				// checks it for null.
				uiHelper = new UiLifecycleHelper(this, callback);
				uiHelper.onCreate(savedInstanceState);

				btn_face.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// At step 2 a tap on the login button acts like a tap on the tutorial
						// image: it shows the terms and moves to step 3.
						if (contador == 2) {

							findViewById(R.id.imgTuto).setBackgroundResource(
									R.drawable.tutorial_4);
							findViewById(R.id.termos_de_uso).setVisibility(
									View.VISIBLE);
							findViewById(R.id.foto_perfil).setVisibility(
									View.INVISIBLE);
							TextView nomePerfil = (TextView) findViewById(R.id.nome_perfil);
							nomePerfil.setVisibility(View.INVISIBLE);
							btn_face.setVisibility(View.INVISIBLE);

							contador = 3;

						}

					}
				});

				findViewById(R.id.imgTuto).setOnClickListener(
						new View.OnClickListener() {

							public void onClick(View view) {

								// Step 0 reveals the login button and moves to 1; step 1 ignores
								// taps because only a successful Facebook login moves it to 2;
								// step 2 shows the terms (3); step 3 resets to 0 and leaves for
								// PrincipalActivity.
								switch (contador) {
								case 0:

									findViewById(R.id.imgTuto)
											.setBackgroundResource(
													R.drawable.tutorial_2);
									btn_face.setBackgroundResource(R.drawable.btn_facebook);
									btn_face.setCompoundDrawablesWithIntrinsicBounds(
											null, null, null, null);
									btn_face.setVisibility(View.VISIBLE);
									contador = 1;
									break;

								case 1:

									break;

								case 2:

									findViewById(R.id.imgTuto)
											.setBackgroundResource(
													R.drawable.tutorial_4);
									findViewById(R.id.termos_de_uso)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.foto_perfil)
											.setVisibility(View.INVISIBLE);
									TextView nomePerfil = (TextView) findViewById(R.id.nome_perfil);
									nomePerfil.setVisibility(View.INVISIBLE);
									btn_face.setVisibility(View.INVISIBLE);

									contador = 3;

									break;

								case 3:

									contador = 0;
									// The Facebook token is dropped before leaving; later launches
									// rely on the JSON in preferences, not on the Facebook
									// session.
									getSession().closeAndClearTokenInformation();
									startActivity(new Intent(getBaseContext(),
											PrincipalActivity.class));
									finish();

									break;
								default:
									break;
								}
							}
						});

			} else {

				// A saved user hides the tutorial and goes directly to the main screen without
				// creating the Facebook helper.
				findViewById(R.id.imgTuto).setVisibility(View.INVISIBLE);
				btn_face.setVisibility(View.INVISIBLE);

				startActivity(new Intent(getBaseContext(),
						PrincipalActivity.class));

				finish();
			}

			// Wired on both branches; opens the terms-of-use URL from resources in whatever app
			// handles ACTION_VIEW.
			findViewById(R.id.termos_de_uso_2).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {

							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(getResources().getString(
													R.string.url_termos_de_uso)));
							startActivity(browserIntent);
						}
					});

		}

	}

	/**
	 * Logs the Base64 SHA digest of each signing certificate of the package, the key hash form
	 * Facebook login expects; both exceptions end silently.
	 */
	private void gerarHashFacebook() {

		try {

			PackageInfo info = getPackageManager().getPackageInfo(
					"br.com.evnotix", PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}

		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	/**
	 * Registered through UiLifecycleHelper; it stores the session in the static field first so
	 * getSession returns the one Facebook reports.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		public void call(Session session, SessionState state,
				Exception exception) {

			Log.i("Login Facebook", "Chamada via StatusCallback");
			setSession(session);

			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * An open session triggers an asynchronous "me" request; a closed one only clears userFace;
	 * any other state is just logged.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		Log.i("Login Facebook", state.toString());

		Request request;

		// rotina para recuperar o usuario conectado. Caso a sessao esteja
		// aberta (facebook), o sistema recuperará o usuario
		if (session != null && session.isOpened()) {

			Log.i("Login Facebook", "Sessão aberta para recuperar");

			request = Request.newMeRequest(session, new Request.GraphUserCallback() {

				// Runs when the Graph request returns; nothing happens unless a user with an id
				// came back.
				public void onCompleted(GraphUser user, Response response) {

					Log.i("Login Facebook",
							"Usuario conectado+++++++++++");
					Log.i("Login Facebook", (user != null ? user.toString()
							: "user null"));

					if (user != null) {

						if (user.getId() != null) {

							Log.i("login facebook",
									"Usuario recuperado Facebook");

							idFacebook = user.getId();
							// userFace is assigned before the task is executed because
							// onPreExecute reads it immediately.
							userFace = user;

							// Atualiza botão de conectado
							findViewById(R.id.imgTuto).setBackgroundResource(
									R.drawable.tutorial_3);
							btn_face.setBackgroundResource(R.drawable.btn_facebook_logado);
							btn_face.setCompoundDrawablesWithIntrinsicBounds(
									null, null, null, null);

							// Step 2 lets the next tap on the image or the button show the terms
							// of use.
							contador = 2;

							mAuthTaskFacebook = new UserLoginTaskFacebook();
							mAuthTaskFacebook.execute(idFacebook);

						}
					}

				}
			});
			request.executeAsync();
		} else if (session != null && session.isClosed()) {

			userFace = null;

			Log.i("Login Facebook", "Usuário desconectado.");
		}

	}

	// metodo necessário para inicializar corretamente o login do facebook
	@Override
	public void onResume() {
		super.onResume();
		// uiHelper is null when a saved user skipped the login flow, so there is nothing to
		// forward then.
		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (uiHelper != null) {
			uiHelper.onPause();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (uiHelper != null) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	/**
	 * Result string is the service's JSON body, one of the codes "-1", "501", "530" or "546" that
	 * onPostExecute turns into dialogs, or null.
	 */
	public class UserLoginTaskFacebook extends AsyncTask<String, Void, String> {

		private Gson gson;
		private ProgressDialog barraProgresso;

		// criar a sessão através das chaves da onrange
		protected void criarSessaoQB() {

			// Configured before creating the session; it runs first in doInBackground so the
			// lookup and sign-up calls that follow have a session.
			QBSettings.getInstance().fastConfigInit("YOUR_QB_APP_ID", "YOUR_QB_AUTH_KEY",
					"YOUR_QB_AUTH_SECRET");

			// criar sessão
			try {
				// A failure is only logged; the later QuickBlox calls still run.
				QBAuth.createSession().getToken();

			} catch (QBResponseException e) {
				Log.i("QuickBlox", "Erro ao criar sessão.");
				e.printStackTrace();
			}
		}

		/**
		 * Reports a QuickBlox failure to the service's erro/adicionaerroqb endpoint; the answer
		 * code "559" means the report itself failed and is only logged.
		 */
		protected void registraLogErrosQB(String idFacebook,
				QBResponseException erro, String metodo) {

			QuickBloxLog qbLog = new QuickBloxLog();

			qbLog.setFacebook_usuario(idFacebook);
			qbLog.setErro(erro.getMessage());
			qbLog.setFuncao(metodo);
			qbLog.setPlataforma("ANDROID");

			String json = new Gson().toJson(qbLog);

			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico)
					+ "erro/adicionaerroqb");

			try {

				// Every '[' and ']' character is removed from the JSON text before posting, as in
				// the other service calls in this task.
				String erroSql[] = HttpUtils.acessServicePost(urlService.toString(),
						json.replace("[", "").replace("]", ""), context);

				if ("559".equals(erroSql[0])) {
					Log.e("API TRATAMENTO ERROS",
							"559 - Erro ao adicionar erro do QB.");
				}

			} catch (URISyntaxException e) {
				Log.e("API TRATAMENTO ERROS",
						"Erro estranho ao adicionar erro do QB. =)");
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {

			// Non-cancelable, so the user waits for onPostExecute, which dismisses it.
			barraProgresso = new ProgressDialog(MainActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.setCanceledOnTouchOutside(Boolean.FALSE);
			barraProgresso.setCancelable(Boolean.FALSE);
			barraProgresso.show();

			ImageView imageView = (RoundedImageView) findViewById(R.id.foto_perfil);

			ImageLoader imageLoader = new ImageLoader(MainActivity.this);

			// Photo URL is the resource prefix plus the Facebook id plus a query asking for a
			// 200x200 large picture.
			imageLoader.DisplayImage(getString(R.string.inicio_url_fotos)
					+ userFace.getId()
					+ "/picture?type=large&width=200&height=200", imageView);

			TextView nomePerfil = (TextView) findViewById(R.id.nome_perfil);
			nomePerfil.setText(userFace.getFirstName());

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String retorno[] = null;
			StringBuilder urlService = new StringBuilder();

			String resultado = null;

			gson = new Gson();
			Usuario usuario = new Usuario();
			QBUser quickUser = new QBUser();

			criarSessaoQB();

			try {

				if (userFace != null) {

					try {

						// Any QuickBlox error here triggers cadastrarUsuarioQB; quickUser then
						// stays the empty QBUser, so its id is null and no QuickBlox id is set on
						// this pass.
						quickUser = QBUsers.getUserByFacebookId(userFace
								.getId());
						Log.i("QuickBlox",
								"Usuário já existente na base de dados. ID: "
										+ quickUser.getId());

					} catch (QBResponseException e) {

						cadastrarUsuarioQB();
					}

					// Email stays empty when the profile does not expose it.
					String email = "";
					if (userFace.getProperty("email") != null)
						email = userFace.getProperty("email").toString();

					usuario.setEmail_usuario(email);
					usuario.setFacebook_usuario(userFace.getId());
					usuario.setNome_usuario(userFace.getFirstName());
					usuario.setSobrenome_usuario(userFace.getLastName());
					// Only the exact value "male" gives "M"; any other value, including a missing
					// gender, gives "F".
					usuario.setSexo_usuario("male".equals(userFace
							.getProperty("gender")) ? "M" : "F");
					usuario.setAniversario_usuario(userFace.getBirthday());

					if (userFace.getLocation() != null) {
						if (userFace.getLocation().getName() != null) {

							// "Recife, Brazil" gives city "Recife" and country " Brazil" with its
							// leading space; a name without a comma gives an empty country, and
							// parts after a second comma are dropped.
							String localizacao[] = userFace.getLocation()
									.getName().split(",");
							usuario.setCidade_usuario(localizacao[0]);
							usuario.setPais_usuario(localizacao.length == 1 ? ""
									: localizacao[1]);
						}
					}

					if (quickUser.getId() != null)
						usuario.setQuickblox_usuario(quickUser.getId()
								.toString());

					String json = gson.toJson(usuario);

					// grava o json no sharedpreferences
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MyPref", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("jsonUsuario", json);
					editor.commit();
					Log.i("Login",
							"Gravado json do usuario no preferences: "
									+ sharedPreferences.getString(
											"jsonUsuario", null));

					urlService.append(getResources().getString(
							R.string.urlServico)
							+ "usuario/login");
					retorno = HttpUtils.acessServicePost(
							urlService.toString(),
							json.replace("[", "").replace("]", ""), context);

				}

				// retorno[0] is the status code and retorno[1] the body; 200 returns the body, the
				// four listed codes are passed on for dialogs, 500 goes to registration, and any
				// other code leaves the result null.
				if (retorno[0].equals("200")) {

					Log.i("Log Login", retorno[1]);
					resultado = retorno[1];

				} else {
					// no connection, and the codes onPostExecute has a message for
					if (retorno[0].equals("-1") || retorno[0].equals("501")
							|| retorno[0].equals("530") || retorno[0].equals("546")) {

						resultado = retorno[0];

					} else {

						// A 500 answer leads to registration: ensure the QuickBlox user, read its
						// id, post to usuario/adicionausuario, then log in with the registered
						// user.
						if (retorno[0].equals("500")) {

							cadastrarUsuarioQB();

							try {

								quickUser = QBUsers.getUserByFacebookId(userFace
										.getId());
								Log.i("QuickBlox",
										"Usuário já existente na base de dados. ID: "
												+ quickUser.getId());

								if (quickUser.getId() != null)
									usuario.setQuickblox_usuario(quickUser
											.getId().toString());

							} catch (QBResponseException e) {

								
							}

							String urlCadastro = getResources().getString(
									R.string.urlServico)
									+ "usuario/adicionausuario";
							String json = gson.toJson(usuario);

							Log.i("Log Cadastro", json);

							retorno = HttpUtils.acessServicePost(
									urlCadastro,
									json.replace("[", "").replace("]", ""),
									context);

							if (retorno[0].equals("200")) {

								Log.i("Log Cadastro", retorno[1]);

								// The registration answer is parsed and serialized again so the
								// login post sends the service's own record.
								Usuario usr = gson.fromJson(retorno[1],
										Usuario.class);
								
								String jsonLogin = gson.toJson(usr);

								retorno = HttpUtils
										.acessServicePost(
												getResources()
																.getString(
																		R.string.urlServico)
														+ "usuario/login",
												jsonLogin.replace("[", "")
														.replace("]", ""),
												context);

								if (retorno[0].equals("200")) {

									Log.i("Log Login", retorno[1]);

									// When the QuickBlox id is known it is written into the login
									// answer before returning, so the stored JSON carries it.
									if (quickUser.getId() != null) {

										usuario = gson.fromJson(retorno[1],
												Usuario.class);
										usuario.setQuickblox_usuario(quickUser
												.getId().toString());
										return gson.toJson(usuario);

									} else {

										return retorno[1];
									}
								} else {

									return retorno[0];
								}

							} else {
								// A registration failure other than "-1" falls through and the
								// task returns null.
								if (retorno[0].equals("-1")) {

									return retorno[0];
								}
							}
						}

					}

				}

			} catch (URISyntaxException e) {
				resultado = retorno[0];
			}

			return resultado;
		}

		/**
		 * Criar usuário QBUser
		 */
		private QBUser criarQBUser() {

			// Login and password are both the Facebook id, the email is empty when the profile has
			// none, and the creation date is the current time.
			QBUser qbUser = new QBUser();

			qbUser.setLogin(userFace.getId());
			qbUser.setPassword(userFace.getId());
			qbUser.setFullName(userFace.getName());
			qbUser.setEmail(userFace.getProperty("email") == null ? "" : userFace.asMap().get("email").toString());
			qbUser.setFacebookId(userFace.getId());
			qbUser.setCreatedAt(new Date());

			return qbUser;
		}

		/**
		 * Cadastrar o usuário no QuickBlox.
		 */
		private void cadastrarUsuarioQB() {

			// verificar se o usuário existe; se não existir, cadastra
			QBUser qbUser = criarQBUser();
			try {				
				// When the lookup succeeds nothing is created; the existing user is only logged.
				QBUsers.getUserByFacebookId(qbUser.getFacebookId());

				Log.i("QuickBlox",
						"Usuário já existente na base de dados. ID: "
								+ qbUser.getFacebookId());

			} catch (QBResponseException e) {

				try {
					// outros erros sao registrados como falha do cadastro
					if (!e.getMessage().contains("Couldn't find User with facebook_id")) {
						throw e;
					}
					QBUsers.signUp(qbUser);
					Log.i("QuickBlox", "Usuário cadastrado com sucesso.");
				} catch (QBResponseException e1) {
					registraLogErrosQB(qbUser.getFacebookId(), e1,
							"MainActivity.cadastrarUsuarioQB();");
					e1.printStackTrace();
				}
				
			}
		}

		@Override
		protected void onPostExecute(final String success) {

			// A failed sign-in keeps no user: only the service's answer is stored, below.
			getSharedPreferences("MyPref", MODE_PRIVATE).edit().remove("jsonUsuario").commit();

			// A null result only closes the progress dialog; no message is shown and the tutorial
			// stays at step 2.
			if (success == null) {

				barraProgresso.dismiss();

			} else {

				if (success.equals("-1")) {

					new AlertDialog.Builder(MainActivity.this)
							.setTitle("Onrange")
							.setMessage(getString(R.string.txt_sem_conexao))
							.setPositiveButton("OK", null).show();

				} else {

					if (success.equals("501")) {

						new AlertDialog.Builder(MainActivity.this)
								.setTitle("Onrange")
								.setMessage("Usuario bloqueado")
								.setPositiveButton("OK", null).show();

					} else {
						if (success.equals("530")) {

							new AlertDialog.Builder(MainActivity.this)
									.setTitle("Onrange")
									.setMessage("Erro ao recuperar usuario")
									.setPositiveButton("OK", null).show();

						} else {

							if (success.equals("546")) {

								new AlertDialog.Builder(MainActivity.this)
										.setTitle("Onrange")
										.setMessage(
												"Erro ao remover data de exclusão do usuario")
										.setPositiveButton("OK", null).show();
							} else {

								SharedPreferences sharedPreferences = getSharedPreferences(
										"MyPref", MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								// Unwraps the service body: {"Usuario":{"id":1}} loses its prefix
								// and its doubled closing brace, leaving {"id":1}.
								editor.putString(
										"jsonUsuario",
										success.replace("{\"Usuario\":", "")
												.replace("}}", "}"));
								editor.commit();
								Log.i("Login",
										"Gravado json do usuario no preferences: "
												+ sharedPreferences.getString(
														"jsonUsuario", null));

								barraProgresso.dismiss();
							}
						}

					}
				}

			}
			// Runs after every branch, so the code dialogs above also close the progress dialog.
			barraProgresso.dismiss();
		}

		@Override
		protected void onCancelled() {

		}
	}
}
