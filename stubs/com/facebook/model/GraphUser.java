/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. A Facebook profile kept as its JSON properties.
 */
package com.facebook.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's profile: id, first_name, last_name, name, birthday, location ("City, Country") and any
 * other property such as gender or email.
 */
public class GraphUser {

    private final Map<String, Object> propriedades;

    public GraphUser(Map<String, Object> propriedades) {
        this.propriedades = new LinkedHashMap<String, Object>(propriedades);
    }

    /** The profile described by a JSON object. */
    public static GraphUser fromJson(String json) {
        Map<String, Object> mapa = new Gson().fromJson(json,
                new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        return new GraphUser(mapa == null ? Collections.<String, Object>emptyMap() : mapa);
    }

    public String getId() {
        return texto("id");
    }

    public String getFirstName() {
        return texto("first_name");
    }

    public String getLastName() {
        return texto("last_name");
    }

    /** The full name; first and last name when the profile has no "name". */
    public String getName() {
        String nome = texto("name");
        if (nome == null && (getFirstName() != null || getLastName() != null)) {
            nome = ((getFirstName() == null ? "" : getFirstName()) + " "
                    + (getLastName() == null ? "" : getLastName())).trim();
        }
        return nome;
    }

    /** The birthday as MM/dd/yyyy. */
    public String getBirthday() {
        return texto("birthday");
    }

    public GraphPlace getLocation() {
        String local = texto("location");
        return local == null ? null : new GraphPlace(local);
    }

    public Object getProperty(String nome) {
        return propriedades.get(nome);
    }

    public Map<String, Object> asMap() {
        return propriedades;
    }

    private String texto(String nome) {
        Object valor = propriedades.get(nome);
        return valor == null ? null : valor.toString();
    }

    @Override
    public String toString() {
        return "GraphUser" + propriedades;
    }
}
