/*
 * Carries the result of a like between two users at a place, with user ids, match and liked flags,
 * a Facebook id, a QuickBlox user, a full name, a place name and an output description. Every
 * field is a String with a plain getter and setter. It implements Serializable, so it can be
 * written as a whole with Java serialization.
 */
package br.com.evnotix.entidade;

import java.io.Serializable;

public class ObjLike implements Serializable{
	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 * Changing it makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -2747639065499373894L;
	
	/**
	 * Ids and flags are kept as Strings, so callers compare text, and unset values are null rather
	 * than 0 or false.
	 */
	private String match, id_facebook,desc_output,id_usuario1,id_usuario2,id_local,quickblox_usuario,nomeCompleto, liked, nome_local;

	public String getMatch() {
		return match;
	}

	public void setMatch(String match) {
		this.match = match;
	}

	public String getId_facebook() {
		return id_facebook;
	}

	public void setId_facebook(String id_facebook) {
		this.id_facebook = id_facebook;
	}

	public String getDesc_output() {
		return desc_output;
	}

	public void setDesc_output(String desc_output) {
		this.desc_output = desc_output;
	}

	public String getId_usuario1() {
		return id_usuario1;
	}

	public void setId_usuario1(String id_usuario1) {
		this.id_usuario1 = id_usuario1;
	}

	public String getId_usuario2() {
		return id_usuario2;
	}

	public void setId_usuario2(String id_usuario2) {
		this.id_usuario2 = id_usuario2;
	}

	public String getId_local() {
		return id_local;
	}

	public void setId_local(String id_local) {
		this.id_local = id_local;
	}	
	
	public String getQuickblox_usuario() {
		return quickblox_usuario;
	}

	public void setQuickblox_usuario(String quickblox_usuario) {
		this.quickblox_usuario = quickblox_usuario;
	}	

	public String getNomeCompleto() {
		return nomeCompleto;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getNome_local() {
		return nome_local;
	}

	public void setNome_local(String nome_local) {
		this.nome_local = nome_local;
	}
}
