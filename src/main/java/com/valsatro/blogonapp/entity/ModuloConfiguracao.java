/*
 * Plain holder for one module setting: an int id and its value as text, filled by setters and read
 * back unchanged.
 */
package com.valsatro.blogonapp.entity;

/**
 * Configuração de um módulo. Id is an EnumModuloConfiguracao value (JSON "IdModuloConfiguracao")
 * and Valor is always kept as text.
 */
public class ModuloConfiguracao
{
    private int Id;
    private String Valor;

    public int getId()
    {
        return Id;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public String getValor()
    {
        return Valor;
    }

    public void setValor(String valor)
    {
        Valor = valor;
    }
}
