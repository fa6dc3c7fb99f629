/*
 * Turns VAST XML text into a VASTModel. process parses the text with DOM, checks for an Ad
 * element, copies every MediaFile entry and then asks the VASTMediaPicker whether one can be
 * played. Only when all of this succeeds is the new model stored for getModel. Each call replaces
 * the result of the one before.
 */
package com.valsatro.blogonapp.vast.processor;

import com.valsatro.blogonapp.vast.model.VASTMediaFile;
import com.valsatro.blogonapp.vast.model.VASTModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document (inline ads only; a Wrapper is not followed) and keeps its MediaFile
 * entries. process returns 0 on success or a VAST error code.
 */
public class VASTProcessor
{
    /**
     * VAST error codes: XML parsing error, no ad in the response, no supported media file.
     */
    private static final int ERRO_XML = 100;
    private static final int ERRO_SEM_ANUNCIO = 303;
    private static final int ERRO_SEM_MIDIA_SUPORTADA = 403;

    private VASTMediaPicker mediaPicker;
    private VASTModel model;

    public VASTProcessor(VASTMediaPicker pMediaPicker)
    {
        mediaPicker = pMediaPicker;
    }

    /**
     * The model is null until a call to process succeeds.
     */
    public VASTModel getModel()
    {
        return model;
    }

    public int process(String pXml)
    {
        // Clearing the model first means a failed call never leaves the model of an earlier
        // success in place.
        model = null;
        if (pXml == null || pXml.trim().isEmpty())
            return ERRO_XML;

        VASTModel modelLido = new VASTModel();
        try
        {
            DocumentBuilder leitor = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The text is trimmed because any character before an XML declaration makes the parser
            // fail.
            Document documento = leitor.parse(new ByteArrayInputStream(pXml.trim().getBytes("UTF-8")));

            // getElementsByTagName searches the whole tree, so an Ad anywhere counts, and the
            // MediaFile entries of all Ads are collected into one list.
            if (documento.getElementsByTagName("Ad").getLength() == 0)
                return ERRO_SEM_ANUNCIO;

            NodeList arquivos = documento.getElementsByTagName("MediaFile");
            for (int i = 0; i < arquivos.getLength(); i++)
            {
                Element item = (Element) arquivos.item(i);

                VASTMediaFile arquivo = new VASTMediaFile();
                arquivo.setType(item.getAttribute("type"));
                // getAttribute returns "" for a missing attribute, which lerInteiro turns into 0.
                arquivo.setWidth(lerInteiro(item.getAttribute("width")));
                // The URL is the element's text, usually inside CDATA, with the surrounding
                // white space removed.
                arquivo.setValue(item.getTextContent() == null ? "" : item.getTextContent().trim());
                modelLido.getMediaFiles().add(arquivo);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return ERRO_XML;
        }

        // The document is accepted only when the picker finds a file it can play.
        if (mediaPicker.pickVideo(modelLido.getMediaFiles()) == null)
            return ERRO_SEM_MIDIA_SUPORTADA;

        model = modelLido;
        return 0;
    }

    private static int lerInteiro(String pValor)
    {
        try
        {
            // Example: " 640 " gives 640, while "640px" or "" gives 0.
            return Integer.parseInt(pValor.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
