/*
 * Data holder for one match: user name, email, chat name, the ids of the match and the user, and a
 * QuickBlox id. Each field has a plain getter and setter.
 */
package br.com.evnotix.entidade;

public class Matches {
	private String facebook_usuario,email_usuario,nome_usuario,nome_chat;
	private int id_match;
	/**
	 * Boxed, so it can be null when unset, unlike id_match and id_qb, which default to 0.
	 */
	private Long id_usuario;
	
	/**
	 * A primitive long, so an unset value reads as 0 and cannot be told apart from a real 0.
	 */
	private long id_qb;
	
	public int getId_match() {
		return id_match;
	}
	public void setId_match(int id_match) {
		this.id_match = id_match;
	}
	public Long getId_usuario() {
		return id_usuario;
	}
	public void setId_usuario(Long id_usuario) {
		this.id_usuario = id_usuario;
	}
	public String getNome_usuario() {
		return nome_usuario;
	}
	public void setNome_usuario(String nome_usuario) {
		this.nome_usuario = nome_usuario;
	}
	public String getFacebook_usuario() {
		return facebook_usuario;
	}
	public void setFacebook_usuario(String facebook_usuario) {
		this.facebook_usuario = facebook_usuario;
	}
	public long getId_qb() {
		return id_qb;
	}
	public void setId_qb(long id_qb) {
		this.id_qb = id_qb;
	}
	public String getEmail_usuario() {
		return email_usuario;
	}
	public void setEmail_usuario(String email_usuario) {
		this.email_usuario = email_usuario;
	}	
	public String getNome_chat() {
		return nome_chat;
	}
	public void setNome_chat(String nome_chat) {
		this.nome_chat = nome_chat;
	}
}
