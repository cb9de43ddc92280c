package br.com.evnotix.entidade;

/**
 * Holds a place. Gson fills it from the service's JSON by field name.
 */
public class Local {

	/** Long, so null for the "Adicionar novo local..." entry that has no id. */
	private Long id_local, qt_checkin;
	/** Coordinates travel as strings. */
	private String nome, latitude, longitude;
	/** 1 balada, 2 bar, 3 festa, 4 publicos. */
	private int tipo_local;
	/** 1 for a highlighted place, else 0. */
	private int destaque;
	private Integer id_usuario;

	public Long getId_local() {
		return id_local;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getTipo_local() {
		return tipo_local;
	}

	public void setTipo_local(int tipo_local) {
		this.tipo_local = tipo_local;
	}

	public int getDestaque() {
		return destaque;
	}

	public Long getQt_checkin() {
		return qt_checkin;
	}

	public void setId_usuario(Integer id_usuario) {
		this.id_usuario = id_usuario;
	}
}
