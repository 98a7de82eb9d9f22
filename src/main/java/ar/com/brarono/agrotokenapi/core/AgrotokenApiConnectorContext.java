package ar.com.brarono.agrotokenapi.core;

/**
 * Interfaz que contiene el contexto que necesita la API, y donde el sistema que la integra debe informar los datos necesarios para esto
 *
 */
public interface AgrotokenApiConnectorContext {

	/** Scope necesario para las llamadas a la API de Agrotoken */
	String defaultScope = "agtk-api/payment-requests:create agtk-api/payment-requests:read";
	
	/** Url base de la API que se está consultando */
	String getBaseUrl();
	
	/** Url base para obtener el token */
	String getAuthBaseUrl();
	
	/** Id del cliente con acceso a la API */
	String getClientId();
	
	/** Password del cliente con acceso a la API */
	String getClientSecret();

	
}
