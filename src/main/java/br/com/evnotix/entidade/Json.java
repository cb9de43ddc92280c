package br.com.evnotix.entidade;

/**
 * Gson maps the JSON key "locais" to this field by name.
 */
public class Json {
	private Locais locais;

	/**
	 * @return the locais
	 */
	public Locais getLocais() {
		return locais;
	}

	/**
	 * @param locais the locais to set
	 */
	public void setLocais(Locais locais) {
		this.locais = locais;
	}
}
