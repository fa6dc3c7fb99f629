/*
 * Lists the kinds of content a tweet can carry, one constant per kind.
 */
package com.valsatro.blogonapp.entity;

/**
 * Tipos de conteúdo de um tweet. Every tweet starts as Nenhum; the list draws media only for
 * Youtube and Vine.
 */
public enum TipoConteudoTwitter
{
    Nenhum,
    Imagem,
    Vine,
    InstagramFoto,
    InstagramVideo,
    Youtube
}
