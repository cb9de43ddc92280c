package br.com.evnotix.entidade;

import java.util.List;

/**
 * Gson fills the list from the JSON key "local".
 */
public class Locais {
	List<Local> local;

	/**
	 * @return the local
	 */
	public List<Local> getLocal() {
		return local;
	}

	/**
	 * @param locais the local to set
	 */
	public void setLocal(List<Local> locais) {
		this.local = locais;
	}
}
