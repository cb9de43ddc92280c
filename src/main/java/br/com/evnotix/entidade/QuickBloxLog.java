/*
 * Carries four strings, each set through its own setter. The class has no getters, so the values
 * leave only through the object's fields.
 */
package br.com.evnotix.entidade;

/**
 * Um erro do QuickBlox enviado ao servico para registro.
 */
public class QuickBloxLog {

	private String facebook_usuario, erro, funcao, plataforma;

	public void setFacebook_usuario(String facebook_usuario) {
		this.facebook_usuario = facebook_usuario;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public void setFuncao(String funcao) {
		this.funcao = funcao;
	}

	public void setPlataforma(String plataforma) {
		this.plataforma = plataforma;
	}
}
