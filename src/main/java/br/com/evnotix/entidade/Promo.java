package br.com.evnotix.entidade;

/**
 * Classe que vai armazenar uma promo
 */
public class Promo {
	
	/**
	 * All dates are kept as the strings received; nothing here parses them.
	 */
	private String local,nome,descricao,dt_inicio,dt_fim,dt_disponibilizacao,dt_promo,codigo_promo,dt_utilizacao, dt_visualizacao,dt_usuario,id_codigo_promo;
	/**
	 * Defaults to 0 when never set.
	 */
	private int nao_lido;
	
	/**
	 * Wrapper types: these are null when absent, and unboxing them then throws
	 * NullPointerException.
	 */
	private Long id_promo, lote;

	/** Para recuperar o id_codigo_promo */
	public String getId_codigo_promo() {
		return id_codigo_promo;
	}

	/** Para setar o id_codigo_promo */
	public void setId_codigo_promo(String id_codigo_promo) {
		this.id_codigo_promo = id_codigo_promo;
	}

	/** Para recuperar o nao_lido */
	public int getNao_lido() {
		return nao_lido;
	}

	/** Para setar o nao_lido */
	public void setNao_lido(int nao_lido) {
		this.nao_lido = nao_lido;
	}

	/** Para recuperar o id_promo */
	public Long getId_promo() {
		return id_promo;
	}

	/** Para setar o id_promo */
	public void setId_promo(Long id_promo) {
		this.id_promo = id_promo;
	}

	/** Para recuperar o local */
	public String getLocal() {
		return local;
	}

	/** Para setar o local */
	public void setLocal(String local) {
		this.local = local;
	}

	/** Para recuperar o nome */
	public String getNome() {
		return nome;
	}

	/** Para setar o nome */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/** Para recuperar a descricao */
	public String getDescricao() {
		return descricao;
	}

	/** Para setar a descricao */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/** Para recuperar o dt_inicio */
	public String getDt_inicio() {
		return dt_inicio;
	}

	/** Para setar o dt_inicio */
	public void setDt_inicio(String dt_inicio) {
		this.dt_inicio = dt_inicio;
	}

	/** Para recuperar o dt_fim */
	public String getDt_fim() {
		return dt_fim;
	}

	/** Para setar o dt_fim */
	public void setDt_fim(String dt_fim) {
		this.dt_fim = dt_fim;
	}

	/** Para recuperar o lote */
	public Long getLote() {
		return lote;
	}

	/** Para setar o lote */
	public void setLote(Long lote) {
		this.lote = lote;
	}

	/** Para recuperar o dt_disponibilizacao */
	public String getDt_disponibilizacao() {
		return dt_disponibilizacao;
	}

	/** Para setar o dt_disponibilizacao */
	public void setDt_disponibilizacao(String dt_disponibilizacao) {
		this.dt_disponibilizacao = dt_disponibilizacao;
	}

	/** Para recuperar o dt_promo */
	public String getDt_promo() {
		return dt_promo;
	}

	/** Para setar o dt_promo */
	public void setDt_promo(String dt_promo) {
		this.dt_promo = dt_promo;
	}

	/** Para recuperar o codigo_promo */
	public String getCodigo_promo() {
		return codigo_promo;
	}

	/** Para setar o codigo_promo */
	public void setCodigo_promo(String codigo_promo) {
		this.codigo_promo = codigo_promo;
	}

	/** Para recuperar a dt_utilizacao */
	public String getDt_utilizacao() {
		return dt_utilizacao;
	}

	/** Para setar a dt_utilizacao */
	public void setDt_utilizacao(String dt_utilizacao) {
		this.dt_utilizacao = dt_utilizacao;
	}

	/**
	 * To get the dt_visualizacao
	 */
	public String getDt_visualizacao() {
		return dt_visualizacao;
	}

	/**
	 * To set the dt_visualizacao
	 */
	public void setDt_visualizacao(String dt_visualizacao) {
		this.dt_visualizacao = dt_visualizacao;
	}

	/**
	 * To get the dt_usuario
	 */
	public String getDt_usuario() {
		return dt_usuario;
	}

	/**
	 * To set the dt_usuario
	 */
	public void setDt_usuario(String dt_usuario) {
		this.dt_usuario = dt_usuario;
	}	
}
