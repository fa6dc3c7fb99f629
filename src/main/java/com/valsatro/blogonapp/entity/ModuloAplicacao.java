/*
 * Holds one app module as the service returns it: an int id and the list of its settings, each a
 * ModuloConfiguracao.
 */
package com.valsatro.blogonapp.entity;

import java.util.List;

/**
 * Módulo do aplicativo retornado pelo serviço. Id is an EnumModulo value.
 */
public class ModuloAplicacao
{
    private int Id;
    /**
     * Null until setModuloConfiguracoes is called; the getter returns this same list object.
     */
    private List<ModuloConfiguracao> ModuloConfiguracoes;

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public List<ModuloConfiguracao> getModuloConfiguracoes()
    {
        return ModuloConfiguracoes;
    }

    public void setModuloConfiguracoes(List<ModuloConfiguracao> moduloConfiguracoes)
    {
        ModuloConfiguracoes = moduloConfiguracoes;
    }
}
