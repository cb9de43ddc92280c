package br.com.evnotix.entidade;

public class Usuario {

	/**
	 * Integer, so null until set; unboxing it without a check throws NullPointerException.
	 */
	private Integer id_usuario;
	/**
	 * matched and liked are kept as Strings, not booleans.
	 */
	private String matched,liked, quickblox_usuario;
	/** Campo que recebe o nome do usuario */	
	private String nome_usuario ;	
	/** Campo que recebe o sobrenome do usuario */	
	private String sobrenome_usuario ;
	/** Campo que recebe o sexo do usuario */  
	private String sexo_usuario;  
	/** Campo que recebe o e-mail do usuario */  
	private String email_usuario ;
	/** Campo que recebe o facebook do usuario */  
	private String facebook_usuario;

	private String aniversario_usuario, cidade_usuario, pais_usuario;	 

	/*Variaveis para controle do quickBlox*/
	private String qbtoken; 
	
	/**Para recuperar o quickblox usuario */
	public String getQuickblox_usuario() {
		return quickblox_usuario;
	}

	/**Para setar o quickblox usuario */
	public void setQuickblox_usuario(String quickblox_usuario) {
		this.quickblox_usuario = quickblox_usuario;
	}

	/** Para recuperar a aniversario_usuario */  
	public String getAniversario_usuario() {
		return aniversario_usuario;
	}

	/** Para setar a aniversario_usuario */  
	public void setAniversario_usuario(String aniversario_usuario) {
		this.aniversario_usuario = aniversario_usuario;
	}

	/** Para recuperar a cidade_usuario */  
	public String getCidade_usuario() {
		return cidade_usuario;
	}

	/** Para setar a cidade_usuario */  
	public void setCidade_usuario(String cidade_usuario) {
		this.cidade_usuario = cidade_usuario;
	}

	/** Para recuperar a pais_usuario */  
	public String getPais_usuario() {
		return pais_usuario;
	}

	/** Para setar a pais_usuario */  
	public void setPais_usuario(String pais_usuario) {
		this.pais_usuario = pais_usuario;
	}

	/**
	 * To set the id_usuario
	 */
	public void setId_usuario(Integer id_usuario) {
		this.id_usuario = id_usuario;
	}

	/**
	 * To set the nome_usuario
	 */
	public void setNome_usuario(String nome_usuario) {
		this.nome_usuario = nome_usuario;
	}
	
	/**
	 * To set the sexo_usuario
	 */
	public void setSexo_usuario(String sexo_usuario) {
		this.sexo_usuario = sexo_usuario;
	}	

	/**
	 * To set the email_usuario
	 */
	public void setEmail_usuario(String email_usuario) {
		this.email_usuario = email_usuario;
	}

	/**
	 * To set the facebook_usuario
	 */
	public void setFacebook_usuario(String facebook_usuario) {
		this.facebook_usuario = facebook_usuario;
	}

	/**
	 * To get the id_usuario; null when never set
	 */
	public Integer getId_usuario() {
		return id_usuario;
	}

	/**
	 * To get the liked
	 */
	public String getLiked() {
		return liked;
	}

	/**
	 * To set the liked
	 */
	public void setLiked(String liked) {
		this.liked = liked;
	}

	/**
	 * To get the matched
	 */
	public String getMatched() {
		return matched;
	}

	/**
	 * To set the matched
	 */
	public void setMatched(String matched) {
		this.matched = matched;
	}	

	/**
	 * To get the facebook_usuario
	 */
	public String getFacebook_usuario() {
		return facebook_usuario;
	}

	/**
	 * To get the email_usuario
	 */
	public String getEmail_usuario() {
		return email_usuario;
	}

	/**
	 * To get the sexo_usuario
	 */
	public String getSexo_usuario() {
		return sexo_usuario;
	}

	/**
	 * To get the nome_usuario
	 */
	public String getNome_usuario() {
		return nome_usuario;
	}

	/** Para recuperar o qbtoken */
	public String getQbtoken() {
		return qbtoken;
	}
	
	/** Para setar o qbtoken */
	public void setQbtoken(String qbtoken) {
		this.qbtoken = qbtoken;
	}
	
	/** Para recuperar o sobrenome_usuario */
	public String getSobrenome_usuario() {
		return sobrenome_usuario;
	}
	
	/** Para setar o sobrenome_usuario */
	public void setSobrenome_usuario(String sobrenome_usuario) {
		this.sobrenome_usuario = sobrenome_usuario;
	}
}
