/*
 * Shows another person's profile in a like and match flow. onCreate reads the ObjLike from the
 * launching intent, seeds the "isLiked" preference and the like button background from it, loads
 * the photo and adjusts spacer views to screen density. onResume decides whether the like button
 * is hidden, wired to LikeTask, or replaced by the existing match label. LikeTask posts the like
 * and, when the server reports a match, signs into QuickBlox chat, looks up both users and sends a
 * push event; onPostExecute then shows an error dialog or flips the liked state and opens the
 * match confirmation. Back and up both return to the parent screen with the place data, and
 * onDestroy logs out of chat in the background.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.evnotix.auxiliar.ChatManager;
import br.com.evnotix.auxiliar.PlayServicesHelper;
import br.com.evnotix.auxiliar.RoundedImageView;
import br.com.evnotix.entidade.ObjLike;
import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.gson.Gson;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.XMPPException;

public class PerfilPessoaActivity extends GeralActivity{
	
	public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_DIALOG = "dialog";

    /**
     * Created at the end of onCreate and checked again on every onResume.
     */
    private PlayServicesHelper playServicesHelper;
    /**
     * The like between the viewer and this profile, read from the "objlike" extra; replaced by the
     * server's response when a like produces a match.
     */
    private ObjLike objLike;
    /**
     * Extras of the launching intent; onSupportNavigateUp reuses this bundle to carry the place
     * id, name and check-in flag back to the parent.
     */
    private Bundle params;
    private ImageView imgPessoa;
    /**
     * Set to this in onCreate; passed to HttpUtils and used to read display density.
     */
    private Activity context;
    /**
     * Private "MyPref" store holding "jsonUsuario" (the logged-in user as JSON) and "isLiked" ("0"
     * or "1"), the like state shown on screen.
     */
    private SharedPreferences sharedPreferences;
    
  //CHAT
	private Gson gson;
    /**
     * Released in onDestroy when it is non-null.
     */
    private ChatManager chat;
   
    @Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so Play Services are checked again after returning from another
		// screen.
		playServicesHelper.checkPlayServices();
			((TextView) findViewById(R.id.nome_pessoa))
					.setText(objLike.getNomeCompleto());
			// The button is hidden when both user ids in the like are equal or a match already
			// exists; otherwise each tap starts a like request.
			if (objLike.getId_usuario1()
					.equals(objLike.getId_usuario2())
					|| objLike.getMatch().equals("1")) {
				findViewById(R.id.btn_like).setVisibility(View.INVISIBLE);
			}

			else {
				((Button) findViewById(R.id.btn_like))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								// A new task per tap, because an AsyncTask instance can be
								// executed only once.
								LikeTask likeTask = new LikeTask();
								likeTask.execute();
							}
						});
			}
			if (gson == null) {
				gson = new Gson();
			}
			// Expects "jsonUsuario" to hold a Usuario, since its Facebook id is read right below.
			Usuario usuario =  gson.fromJson(sharedPreferences.getString("jsonUsuario", null), Usuario.class);
			
			// On one's own profile the whole like container is hidden, not just the button.
			if (usuario.getFacebook_usuario().equals(objLike.getId_facebook())) {
				findViewById(R.id.rl_btn_like).setVisibility(View.INVISIBLE);
			}
			
			// An existing match on someone else's profile swaps the like button for the match text
			// and its button.
			if (objLike.getMatch().equals("1")) {
				if (!usuario.getFacebook_usuario().equals(objLike.getId_facebook())) {
					mostraTextoCombincao();
				}
			}
	}
	
	/**
	 * Hides the like button, shows the existing-match label and a button that opens
	 * CombinacaoActivity with a flag saying it was opened from here.
	 */
	private void mostraTextoCombincao(){
		findViewById(R.id.btn_like).setVisibility(View.INVISIBLE);
		findViewById(R.id.txtCombinacaoExistente).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_go_match).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_go_match)).setTransformationMethod(null);
		((Button)findViewById(R.id.btn_go_match)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PerfilPessoaActivity.this,CombinacaoActivity.class);
				intent.putExtra("called_by_PerfilPessoaActivity", true);
				startActivity(intent);
			}
		});

	}
	
   /**
    * Delegates to up navigation so back and up both return with the same extras.
    */
   @Override
    public void onBackPressed() {
        // Implementa aqui para ser igual ao onSupportNavigateUp();
   	this.onSupportNavigateUp();
    }

	/**
	 * Envia o like ao servico. Havendo match, busca os usuarios no QuickBlox
	 * e entra no chat. Devolve o JSON do like ou o codigo de erro.
	 */
	public class LikeTask extends AsyncTask<String, Void, String> {

		/**
		 * Not cancelable by touch or back; shown in onPreExecute and dismissed at the end of
		 * onPostExecute, whatever the result.
		 */
		private ProgressDialog barraProgresso;
		/**
		 * Result of HttpUtils.acessServicePost as used here: index 0 holds the status code as
		 * text, index 1 the response body.
		 */
		String[] retorno = null;
		/**
		 * Receives the other user's QuickBlox id as its recipient before being handed to
		 * enviaPush.
		 */
		private QBEvent qbEvent = new QBEvent();
		
		@Override
		protected void onPreExecute() {
			barraProgresso = new ProgressDialog(PerfilPessoaActivity.this);
			barraProgresso.setMessage(getString(R.string.msgload));
			barraProgresso.setCanceledOnTouchOutside(false);
			barraProgresso.setCancelable(false);
			barraProgresso.show();
			super.onPreExecute();
		}
		/**
		 * The other person's QuickBlox user; onPostExecute reads its full name on a match, and it
		 * is set only on that path.
		 */
		private QBUser quickUser = null;
		/**
		 * The logged-in user's QuickBlox account, looked up by Facebook id and used to log into
		 * chat and to send the push.
		 */
		private QBUser qbUser = null;

		@Override
		protected String doInBackground(String... params) {
			// Replaces the activity's gson field, since this runs on a background thread.
			gson = new Gson();

			// monta o serviço
			StringBuilder urlService = new StringBuilder();
			urlService.append(getResources().getString(R.string.urlServico)
					+ "like/adicionalike");

			try {
			    Log.i("Log", gson.toJson(objLike));
				// Posts the current like as JSON to the service's "like/adicionalike" endpoint.
				retorno = HttpUtils.acessServicePost(urlService.toString(),
						gson.toJson(objLike), context);
				
				// On "200" the body holds the updated ObjLike JSON, and that body is the result;
				// any other status falls through to be returned as the code itself.
				if (retorno[0].equals("200")) {
					Log.i("Log LIKE", retorno[1]);
					 criarSessaoQB();
					 // This local shadows the activity field, so the field stays unchanged here.
					 ObjLike objLike =  gson.fromJson(retorno[1], ObjLike.class);
					 if (objLike.getMatch().equals("1")) {
						 // codigo devolvido se a busca no QB falhar
						 String erro = "526";
						 try {
							 criarSessaoQB();
							 String jsonUsr = sharedPreferences.getString("jsonUsuario", null);
					         Usuario	usr = gson.fromJson(jsonUsr, Usuario.class);
					        qbUser = QBUsers.getUserByFacebookId(usr.getFacebook_usuario());
								Log.i("QuickBlox","Usuário já existente na base de dados. ID: "
												+ qbUser.getId());
								qbUser.setLogin(usr.getFacebook_usuario());
								qbUser.setPassword(usr.getFacebook_usuario());
				        	 loginToChat(qbUser);
				        	 erro = "527";
				     			quickUser = QBUsers.getUserByFacebookId(objLike.getId_facebook());
				     			Log.i("QuickBlox",
										"Usuário já existente na base de dados. ID: "
												+ quickUser.getId());
						} catch (QBResponseException e) {
							return erro;
						}
		     			//Cria um envelope
		     			StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();
		     			//Adiciona o usuario para o qual o evento sera enviado no envelope(userIds)
						userIds.add(Integer.parseInt(quickUser.getId().toString()));
						userIds.add(quickUser.getId());
						//Adiciona pra qual usario o evento sera enviado (userIds)
						qbEvent.setUserIds(userIds);
						// Sends the event to the other user, authenticating with the logged-in
						// user's QuickBlox login and password.
						enviaPush(qbEvent, qbUser.getLogin(), qbUser.getPassword());
					 }
					 // The body JSON is returned whether or not a match happened; onPostExecute
					 // tells the two apart by the match field.
					 return retorno[1];
				}
				
				
			} catch (Exception e) {
				// uma falha antes ou depois da resposta do servico e avisada como falta de conexao
				return "-1";
			}

			
			// Non-200 statuses come back as their code, for example "524", which shows the "Erro
			// ao curtir." dialog.
			return retorno[0];
		}

		@Override
		protected void onPostExecute(String retorno) {
			Gson gson = new Gson();

			// Each known code, "-1" for a connection failure and "526" or "527" from the QuickBlox
			// stage, gets its own dialog; only a result starting with "{" reaches the like update
			// below.
			if (retorno.equals("521")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar checkins do usuario de destino..")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("-1")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.txt_sem_conexao))
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("522")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Usuario de destino realizou checkout.")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("523")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao verificar se ja existe like.")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("524")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange").setMessage("Erro ao curtir.")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("525")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao verificar se houve match.")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("526")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar ID do QB do usuario 1.")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("527")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao buscar ID do QB do usuario 2.")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("528")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao criar match.")
						.setPositiveButton("OK", null).show();
			} else if (retorno.equals("529")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange").setMessage("Erro ao descurtir.")
						.setPositiveButton("OK", null).show();
			}else if (retorno.equals("543")) {
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage("Erro ao criar chat no QB")
						.setPositiveButton("OK", null).show();
			 } else if (!retorno.startsWith("{")) {
				// qualquer outro codigo do servico; so o JSON do like segue abaixo
				new AlertDialog.Builder(PerfilPessoaActivity.this)
						.setTitle("Onrange")
						.setMessage(getString(R.string.msg_erro_nao_tratado))
						.setPositiveButton("OK", null).show();
			 }
			
			else {
				 // Flips the stored state rather than reading it from the response: a stored "1"
				 // becomes "0" with the plain button, anything else becomes "1" with the liked
				 // button. For example, a profile opened as liked stores "1", so a successful tap
				 // shows btn_curtir and stores "0".
				 ObjLike objLike =  gson.fromJson(retorno, ObjLike.class);
				String isLiked = sharedPreferences.getString("isLiked", null);
				SharedPreferences.Editor editor =  sharedPreferences.edit();
				if ("1".equals(isLiked)) {
					
				findViewById(R.id.rl_btn_like).setBackgroundResource(R.drawable.btn_curtir);
				editor.putString("isLiked", "0");
				}
				else {
				findViewById(R.id.rl_btn_like).setBackgroundResource(R.drawable.btn_curtido);
				editor.putString("isLiked", "1");
				}
				// commit writes synchronously, so the next read of "isLiked" sees the new value.
				editor.commit();
				
				 // On a match the confirmation screen gets the other user's first name, the text
				 // before the first space; a full name without a space is passed whole.
				 if (objLike.getMatch().equals("1")) {
					Intent intent = new Intent(PerfilPessoaActivity.this,ConfirmaMatchActivity.class);
					Bundle params = new Bundle();
					String nomeCombinacao = quickUser.getFullName();
					if(nomeCombinacao.indexOf(" ") != -1){
						nomeCombinacao = nomeCombinacao.substring(0,nomeCombinacao.indexOf(" "));
					}
					params.putString("nameMatch", nomeCombinacao);
					intent.putExtras(params);
					startActivity(intent);
					// Storing the matched like makes a later onResume show the existing-match text
					// instead of the like button.
					PerfilPessoaActivity.this.objLike = objLike;
				}
				
			}
			
			// Reached after every branch, so the dialog never stays open.
			barraProgresso.dismiss();
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Builds the parent intent, adds the place id and name from the like plus the "chk" flag from
	 * the original extras, navigates there and finishes; returning true marks the event handled.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		Log.i("Log UP", "Voltando para lista de pessoas");
		
		Intent intent = NavUtils.getParentActivityIntent(this);
		params.putString("idLocal",objLike.getId_local());
		params.putBoolean("chk", this.params.getBoolean("chk"));
		params.putString("namePlace", objLike.getNome_local());
		intent.putExtras(params);
		NavUtils.navigateUpTo(this, intent);
		finish();
		return true;
	}
	
	/**
	 * Starts the chat logout task before releasing the chat, logs a failed release and still calls
	 * super.onDestroy.
	 */
	@Override
    protected void onDestroy() {
        try {
     
       new LogoutChatTask().execute("");

            if (chat != null) {
                chat.release();
            }

        } catch (XMPPException e) {
            Log.e("LOG", "failed to release chat", e);
        }

        super.onDestroy();
    }
	
	/**
	 * Logs out of QuickBlox chat off the main thread, doing nothing when not logged in or when the
	 * login check throws; the service is destroyed only after a successful logout, and errors are
	 * ignored.
	 */
	private class LogoutChatTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
		
			try {
				if (!QBChatService.getInstance().isLoggedIn()) {
				return null;
				}
			} catch (Exception e) {
				return null;
			}
			// The logout completes through the callback; doInBackground returns null without
			// waiting for it.
			QBChatService.getInstance().logout(new QBEntityCallbackImpl() {						
				@Override
				public void onSuccess() {
								
								QBChatService.getInstance().destroy();
				}

				@Override
				public void onError(List errors) {
				}

				
				});
			return null;

		}
		
	}

	
	/**
	 * The layout must be set before any findViewById call, including the background draw in
	 * sorteiaCoresBg.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
			

		restoreActionBar();

		context = this;

		setContentView(R.layout.activity_perfil_pessoa);

		// funcao que sorteia a imagem de fundo
		sorteiaCoresBg();

		imgPessoa = (RoundedImageView) findViewById(R.id.img_pessoa);
		
		sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
		Intent intent = getIntent();
		params = intent.getExtras();

		// Requires the extras to carry a Serializable ObjLike under "objlike"; the code below
		// dereferences it without checks.
		objLike = (ObjLike) params.getSerializable("objlike");
		
		SharedPreferences.Editor editor =  sharedPreferences.edit();
		// Seeds "isLiked" from the like: "1" shows the liked button and stores "1", any other
		// value shows the plain button and stores "0".
		if (!objLike.getLiked().equals("1")) {
		findViewById(R.id.rl_btn_like).setBackgroundResource(R.drawable.btn_curtir);
		editor.putString("isLiked", "0");
		}
		else {
		findViewById(R.id.rl_btn_like).setBackgroundResource(R.drawable.btn_curtido);
		editor.putString("isLiked", "1");
		}
		editor.commit();
		
          //carrega imagem de perfil
     		new ImageLoader(PerfilPessoaActivity.this).DisplayImage(getString(R.string.inicio_url_fotos)+
     																objLike.getId_facebook()+
     																"/picture?type=large&width=200&height=200"
		,imgPessoa);
     		
     		// Screen width in pixels, used below to pick the smallest layout.
     		DisplayMetrics displaymetrics = new DisplayMetrics();
     		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
     		int width = displaymetrics.widthPixels;
     		// Density up to 2.0 makes vazio_h 15 px taller, while vazio_v keeps its params. This
     		// block and the next both run at low density.
     		if(context.getResources().getDisplayMetrics().density <= 2.0F){
     			View view = findViewById(R.id.vazio_h);
     			ViewGroup.LayoutParams par = view.getLayoutParams();
     			par.height = par.height + 15;
     			view.setLayoutParams(par);
     			
     			view = findViewById(R.id.vazio_v);
     			par  = view.getLayoutParams();
     			view.setLayoutParams(par);
     			
     			
     		}
     		// At density up to 1.5 both adjustments add up. At 480 px wide the spacer nets +15 −
     		// 42 = −27 px, the photo scales to 0.85 and vazio_v loses 17 px of width; at 540 px or
     		// more it nets +15 − 30 = −15 px with scale 0.95.
     		if(context.getResources().getDisplayMetrics().density <= 1.5F){
     			if(width < 540){ // Smallest
     				imgPessoa.setScaleX(0.85F);
     				imgPessoa.setScaleY(0.85F);
     				View view = findViewById(R.id.vazio_h);
         			ViewGroup.LayoutParams par = view.getLayoutParams();
         			int value = 42;
         			par.height = par.height - value;
         			view.setLayoutParams(par);
         			
         			
         			view = findViewById(R.id.vazio_v);
         			par  = view.getLayoutParams();
         			value = 17;
         			par.width = par.width - value;
         			
         			view.setLayoutParams(par);
     				
     			}else{
     				imgPessoa.setScaleX(0.95F);
     				imgPessoa.setScaleY(0.95F);
     				View view = findViewById(R.id.vazio_h);
         			ViewGroup.LayoutParams par = view.getLayoutParams();
         			int value = 30;
         			par.height = par.height - value;
         			view.setLayoutParams(par);
         			
         			
         			view = findViewById(R.id.vazio_v);
         			par  = view.getLayoutParams();
         			view.setLayoutParams(par);
         			
         			
     			}
     			
     			
     		}
             // Created last in onCreate; onResume uses it and runs only after onCreate.
             playServicesHelper = new PlayServicesHelper(this);
			
			}

	
	/**
	 * nextInt(25) yields 0 to 24 and every value has a case, so each of the 25 backgrounds is
	 * equally likely and the default branch is never taken.
	 */
	private  void  sorteiaCoresBg(){
		// funcao que sorteia a imagem de fundo
		Random rand = new Random();

		int numero = rand.nextInt(25);
		RelativeLayout imgBgPerfil = (RelativeLayout) findViewById(R.id.rl_perfil_pessoa);
		switch (numero) {

		case 0:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_agua);
			break;

		case 1:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_agua_1);
			break;
		case 2:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_amarelo);
			break;
		case 3:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_azul);
			break;
		case 4:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_azul_1);
			break;
		case 5:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_bege);
			break;
		case 6:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_celeste);
			break;
		case 7:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_celeste_1);
			break;
		case 8:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_cinza);
			break;
		case 9:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_cinza_1);
			break;
		case 10:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_laranja);
			break;
		case 11:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_lilas);
			break;
		case 12:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_lilas_1);
			break;
		case 13:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_lilas_2);
			break;
		case 14:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_marrom);
			break;
		case 15:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_marrom_1);
			break;
		case 16:
			imgBgPerfil.setBackgroundResource(R.drawable.perfil_usuario_bg_rosa);
			break;
		case 17:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_rosa_1);
			break;
		case 18:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_rosa_2);
			break;
		case 19:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_roxo);
			break;
		case 20:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_salmao);
			break;
		case 21:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_verde);
			break;
		case 22:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_verde_1);
			break;
		case 23:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_verde_2);
			break;
		case 24:
			imgBgPerfil
					.setBackgroundResource(R.drawable.perfil_usuario_bg_verde_3);
			break;

		default:
			break;
		}

	}
}
