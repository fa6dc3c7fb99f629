/*
 * Decodes one item of a service's JSON reply into this bean and builds lists of such items.
 * preencherMissao copies each key it finds into the fields through the setters. buildLista,
 * buildListaParticipacoes and buildObjeto parse a whole reply string, read the value stored under
 * the method name plus "Result", and pass each element through preencherMissao. The two list
 * builders fill adapters and append one blank Missao after the real items. JSON errors are printed
 * and swallowed, so callers get null, a partial adapter or a partly filled object instead of an
 * exception.
 */
package com.valsatro.blogonapp.entity;

import android.content.Context;

import com.valsatro.blogonapp.util.ComumHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Missao implements Serializable {

    /**
     * Fixed at 1L so Java serialization keeps matching this class across rebuilds as long as the
     * value is left unchanged.
     */
    private static final long serialVersionUID = 1L;

    private int Id;
    private int IdAplicacao;
    private long IdUsuario;
    private String Login;
    private String Nome;
    private String SobreNome;
    private String ImagemPerfil;
    /**
     * Segundos through Semanas are five separate counters copied as received; nothing in this
     * class combines or normalizes them.
     */
    private int Segundos;
    private int Minutos;
    private int Horas;
    private int Dias;
    private int Semanas;
    private String Titulo;
    private String Descricao;
    /**
     * preencherMissao never reads a key into IdArquivo, so it stays 0 unless setIdArquivo is
     * called.
     */
    private long IdArquivo;
    private String ImagemPublicacao;
    private long IdParticipandoPublicacao;
    private boolean AbertoParaInteracoes;
    /**
     * Holds text already formatted as day/month/four-digit year plus 24-hour time, an empty string
     * for very early dates, or null when the key was absent.
     */
    private String DataCriacao;
    private boolean Participou;
    private boolean Curtiu;
    private int TotalInteracoesPrincipais;
    private int TotalCurtir;

    /**
     * Package-private and null until a reply contains "Participacoes"; from then on it is a list,
     * possibly empty.
     */
    List<String> Participacoes;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getIdAplicacao() {
        return IdAplicacao;
    }

    public void setIdAplicacao(int idAplicacao) {
        IdAplicacao = idAplicacao;
    }

    public long getIdUsuario() {
        return IdUsuario;
    }

    public void setIdUsuario(long idUsuario) {
        IdUsuario = idUsuario;
    }

    public String getLogin() {
        return Login;
    }

    public void setLogin(String login) {
        Login = login;
    }

    public String getNome() {
        return Nome;
    }

    public void setNome(String nome) {
        Nome = nome;
    }

    public String getSobreNome() {
        return SobreNome;
    }

    public void setSobreNome(String sobreNome) {
        SobreNome = sobreNome;
    }

    public String getImagemPerfil() {
        return ImagemPerfil;
    }

    public void setImagemPerfil(String imagemPerfil) {
        ImagemPerfil = imagemPerfil;
    }

    public int getSegundos() {
        return Segundos;
    }

    public void setSegundos(int segundos) {
        Segundos = segundos;
    }

    public int getMinutos() {
        return Minutos;
    }

    public void setMinutos(int minutos) {
        Minutos = minutos;
    }

    public int getHoras() {
        return Horas;
    }

    public void setHoras(int horas) {
        Horas = horas;
    }

    public int getDias() {
        return Dias;
    }

    public void setDias(int dias) {
        Dias = dias;
    }

    public int getSemanas() {
        return Semanas;
    }

    public void setSemanas(int semanas) {
        Semanas = semanas;
    }

    public String getTitulo() {
        return Titulo;
    }

    public void setTitulo(String titulo) {
        Titulo = titulo;
    }

    public String getDescricao() {
        return Descricao;
    }

    public void setDescricao(String descricao) {
        Descricao = descricao;
    }

    public long getIdArquivo() {
        return IdArquivo;
    }

    public void setIdArquivo(long idArquivo) {
        IdArquivo = idArquivo;
    }

    public String getImagemPublicacao() {
        return ImagemPublicacao;
    }

    public void setImagemPublicacao(String imagemPublicacao) {
        ImagemPublicacao = imagemPublicacao;
    }

    public long getIdParticipandoPublicacao() {
        return IdParticipandoPublicacao;
    }

    public void setIdParticipandoPublicacao(long idParticipandoPublicacao) {
        IdParticipandoPublicacao = idParticipandoPublicacao;
    }

    public boolean isAbertoParaInteracoes() {
        return AbertoParaInteracoes;
    }

    public void setAbertoParaInteracoes(boolean abertoParaInteracoes) {
        AbertoParaInteracoes = abertoParaInteracoes;
    }

    public String getDataCriacao() {
        return DataCriacao;
    }

    public void setDataCriacao(String dataCriacao) {
        DataCriacao = dataCriacao;
    }

    public boolean isParticipou() {
        return Participou;
    }

    public void setParticipou(boolean participou) {
        Participou = participou;
    }

    public boolean isCurtiu() {
        return Curtiu;
    }

    public void setCurtiu(boolean curtiu) {
        Curtiu = curtiu;
    }

    public int getTotalInteracoesPrincipais() {
        return TotalInteracoesPrincipais;
    }

    public void setTotalInteracoesPrincipais(int totalInteracoesPrincipais) {
        TotalInteracoesPrincipais = totalInteracoesPrincipais;
    }

    public int getTotalCurtir() {
        return TotalCurtir;
    }

    public void setTotalCurtir(int totalCurtir) {
        TotalCurtir = totalCurtir;
    }

    /**
     * Returns the stored reference itself, and preencherMissao appends to the list through this
     * getter.
     */
    public List<String> getParticipacoes() {
        return Participacoes;
    }

    public void setParticipacoes(List<String> participacoes) {
        Participacoes = participacoes;
    }

    /**
     * Each key is guarded by has(), so a missing key leaves the Java default (0, false or null). A
     * present key whose value cannot be read as the requested type throws JSONException, which
     * stops the remaining keys while keeping those already set. For example, if "Horas" cannot be
     * read as an int, Id through Minutos are filled and every later field keeps its default.
     */
    public static Missao preencherMissao(JSONObject jsonItem) {
        Missao oObjeto = new Missao();

        try {
            // The order of these blocks decides which fields end up filled when a later key fails
            // to parse.
            if (jsonItem.has("Id")) {
                oObjeto.setId(jsonItem.getInt("Id"));
            }

            if (jsonItem.has("IdAplicacao")) {
                oObjeto.setIdAplicacao(jsonItem.getInt("IdAplicacao"));
            }

            if (jsonItem.has("IdUsuario")) {
                oObjeto.setIdUsuario(jsonItem.getInt("IdUsuario"));
            }

            if (jsonItem.has("Login")) {
                oObjeto.setLogin(jsonItem.getString("Login"));
            }

            if (jsonItem.has("Nome")) {
                oObjeto.setNome(jsonItem.getString("Nome"));
            }

            if (jsonItem.has("SobreNome")) {
                oObjeto.setSobreNome(jsonItem.getString("SobreNome"));
            }

            if (jsonItem.has("ImagemPerfil")) {
                oObjeto.setImagemPerfil(jsonItem.getString("ImagemPerfil"));
            }

            if (jsonItem.has("Segundos")) {
                oObjeto.setSegundos(jsonItem.getInt("Segundos"));
            }

            if (jsonItem.has("Minutos")) {
                oObjeto.setMinutos(jsonItem.getInt("Minutos"));
            }

            if (jsonItem.has("Horas")) {
                oObjeto.setHoras(jsonItem.getInt("Horas"));
            }

            if (jsonItem.has("Dias")) {
                oObjeto.setDias(jsonItem.getInt("Dias"));
            }

            if (jsonItem.has("Semanas")) {
                oObjeto.setSemanas(jsonItem.getInt("Semanas"));
            }

            if (jsonItem.has("Titulo")) {
                oObjeto.setTitulo(jsonItem.getString("Titulo"));
            }

            if (jsonItem.has("Descricao")) {
                oObjeto.setDescricao(jsonItem.getString("Descricao"));
            }

            if (jsonItem.has("ImagemPublicacao")) {
                oObjeto.setImagemPublicacao(jsonItem.getString("ImagemPublicacao"));
            }

            if (jsonItem.has("IdParticipandoPublicacao")) {
                oObjeto.setIdParticipandoPublicacao(jsonItem.getInt("IdParticipandoPublicacao"));
            }

            if (jsonItem.has("AbertoParaInteracoes")) {
                oObjeto.setAbertoParaInteracoes(jsonItem.getBoolean("AbertoParaInteracoes"));
            }

            if (jsonItem.has("Participou")) {
                oObjeto.setParticipou(jsonItem.getBoolean("Participou"));
            }

            if (jsonItem.has("Curtiu")) {
                oObjeto.setCurtiu(jsonItem.getBoolean("Curtiu"));
            }

            if (jsonItem.has("TotalInteracoesPrincipais")) {
                oObjeto.setTotalInteracoesPrincipais(jsonItem.getInt("TotalInteracoesPrincipais"));
            }

            if (jsonItem.has("TotalCurtir")) {
                oObjeto.setTotalCurtir(jsonItem.getInt("TotalCurtir"));
            }

            if(jsonItem.has("DataCriacao")) {
                Date createdOn = ComumHelper.converterDataJson(jsonItem.getString("DataCriacao"));
                // getYear() counts from 1900, so dates before 1902 are left empty
                if (createdOn.getYear() > 1) {
                    // SimpleDateFormat uses the device's default locale and time zone, so the same
                    // instant can print differently on different devices.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    oObjeto.setDataCriacao(sdf.format(createdOn));
                } else {
                    // An empty string rather than null, so callers can tell a present but
                    // too-early date from a missing key.
                    oObjeto.setDataCriacao("");
                }
            }

            if (jsonItem.has("Participacoes")) {
                // The list is created before the array is read, so an empty array, or a value that
                // is not an array, still leaves a non-null empty list.
                oObjeto.setParticipacoes(new ArrayList<String>());
                JSONArray jsonListaParticipacoes = jsonItem.getJSONArray("Participacoes");
                if (jsonListaParticipacoes != null && jsonListaParticipacoes.length() > 0) {
                    for(int i = 0; i < jsonListaParticipacoes.length(); i++) {
                        // Elements are appended in array order, so the list mirrors the reply's
                        // order.
                        oObjeto.getParticipacoes().add(jsonListaParticipacoes.getString(i));
                    }
                }
            }
        }
        catch (JSONException e) {
            // After the trace is printed, the partly filled object is still returned below.
            e.printStackTrace();
        }

        return  oObjeto;
    }

    /**
     * pJsonArray must be a JSON object whose key is pNomeMetodo plus "Result". For example,
     * pNomeMetodo "Buscar" reads "BuscarResult". Malformed JSON or a missing or non-array key is
     * caught and yields null. An empty array also yields null, because the adapter is created only
     * when at least one item exists.
     */
    public static MissaoAdapter buildLista(String pJsonArray, Context pContext, String pNomeMetodo) {
        MissaoAdapter oLista = null;
        try {
            JSONObject jsonObject = new JSONObject(pJsonArray);

            JSONArray jsonLista = jsonObject.getJSONArray(pNomeMetodo + "Result");

            if (jsonLista != null && jsonLista.length() > 0) {

                // Creating the adapter inside the length check is what makes an empty reply return
                // null instead of an empty adapter.
                oLista = new MissaoAdapter(pContext);

                for (int i = 0; i < jsonLista.length(); i++) {

                    JSONObject jsonItem = jsonLista.getJSONObject(i);

                    // A failure inside one item is swallowed by preencherMissao, so that item is
                    // still added with whatever fields were read.
                    Missao oObjeto = preencherMissao(jsonItem);

                    oLista.add(oObjeto);
                }

                // One extra default-valued Missao is added, so three items in the reply give four
                // entries in the adapter. If getJSONObject throws partway through the loop, this
                // line is skipped and the adapter returned holds only the items added so far.
                oLista.add(new Missao());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oLista;
    }

    /**
     * Same steps and edge cases as buildLista, but items go into a MissaoParticipacaoAdapter. It
     * likewise ends with one trailing blank Missao, or with none if the loop is interrupted.
     */
    public static MissaoParticipacaoAdapter buildListaParticipacoes(String pJsonArray, Context pContext, String pNomeMetodo) {
        MissaoParticipacaoAdapter oLista = null;
        try {
            JSONObject jsonObject = new JSONObject(pJsonArray);

            JSONArray jsonLista = jsonObject.getJSONArray(pNomeMetodo + "Result");

            if (jsonLista != null && jsonLista.length() > 0) {

                oLista = new MissaoParticipacaoAdapter(pContext);

                for (int i = 0; i < jsonLista.length(); i++) {

                    JSONObject jsonItem = jsonLista.getJSONObject(i);

                    Missao oObjeto = preencherMissao(jsonItem);

                    oLista.add(oObjeto);
                }

                // The blank Missao keeps the adapter's count at array length plus one, matching
                // buildLista.
                oLista.add(new Missao());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oLista;
    }

    /**
     * Reads a single object, not an array, under pNomeMetodo plus "Result". Returns null when the
     * string is not valid JSON or that key is missing or not an object. Otherwise it returns
     * whatever preencherMissao produced, which may be only partly filled.
     */
    public static Missao buildObjeto(String pJsonArray, Context pContext, String pNomeMetodo) {
        Missao oObjeto = null;
        try {
            JSONObject jsonObject = new JSONObject(pJsonArray);

            JSONObject jsonItem = jsonObject.getJSONObject(pNomeMetodo + "Result");

            oObjeto = preencherMissao(jsonItem);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // pContext plays no part in the result, so the same string and method name always give an
        // equal object.
        return oObjeto;
    }
}
