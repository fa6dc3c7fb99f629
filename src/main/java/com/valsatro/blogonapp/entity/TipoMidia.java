/*
 * Enumerates the kinds of piece a description is split into.
 */
package com.valsatro.blogonapp.entity;

/**
 * Tipos de mídia de um trecho da descrição de uma publicação do blog ou da vitrine
 */
public enum TipoMidia
{
    Texto,
    Imagem,
    Video,
    ConteudoHtml
}
