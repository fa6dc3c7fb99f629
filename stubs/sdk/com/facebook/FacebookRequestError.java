// Stand-in for the Facebook SDK 3.x FacebookRequestError: the error of a failed Graph call (the
// "error.message" of the reply, or the network error's message).
package com.facebook;

/**
 * Keeps only a message, unlike the SDK class, which also carries error codes and a category.
 */
public class FacebookRequestError
{
    private final String mensagem;

    FacebookRequestError(String pMensagem)
    {
        mensagem = pMensagem;
    }

    public String getErrorMessage()
    {
        return mensagem;
    }
}
