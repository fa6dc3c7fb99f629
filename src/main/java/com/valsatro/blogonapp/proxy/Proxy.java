/*
 * Sends HTTP requests through Apache HttpClient to several remote APIs and returns each response
 * body as a String, with base URLs read from Android string resources through the stored Context.
 * Every request method builds a fresh DefaultHttpClient. Most of them choose POST, DELETE or GET
 * from a method string, with any other value falling to GET; the SocialBox call always posts. Each
 * one drains the response entity through readBytes and closes the stream in a finally block. IO
 * failures are printed and give an empty string, and the json*Retorno helpers then read a
 * "<method>Result" field from such a body.
 */
package com.valsatro.blogonapp.proxy;

import android.content.Context;
import android.util.Log;

import com.valsatro.febatistacraft.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Proxy {
	
	/**
	 * Read by the Instagram, YouTube, Facebook (non-paging) and SocialBox calls to resolve their
	 * base URL resources; if it is null those calls throw NullPointerException, which the
	 * IOException handlers do not catch.
	 */
	private Context oContexto;
	
	public Proxy(Context pContexto) {
		this.oContexto = pContexto;
	}
	
	/**
	 * Drains the stream in 1024-byte chunks until read returns -1, appending each chunk; for
	 * example a 2500-byte body takes reads of 1024, 1024 and 452 bytes. The input stream stays
	 * open for the caller to close.
	 */
	private byte[] readBytes(InputStream inputStream) throws IOException {
	    // this dynamically extends to take the bytes you read
	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

	    // this is storage overwritten on each iteration with bytes
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		try {
			// read bytes from the input stream into the byte array
			int bytesRead = 0;
			while ((bytesRead = inputStream.read(buffer)) > 0){
				// write the bytes we read to the ByteArrayOutputStream
				byteBuffer.write(buffer, 0, bytesRead);
			}
			
			// and then we can return the byte array.
			return byteBuffer.toByteArray();
		} finally {
		  // only the output buffer is closed here; the caller closes the input stream
		  byteBuffer.close();
		}
	}
	
	/**
	 * Passes an empty body, which the POST branch skips, so a POST made this way carries no
	 * entity.
	 */
	public String efetuarChamadaServicoInstagram(String pUrlComplementar, String pHttpMethod){
		return this.efetuarChamadaServicoInstagram(pUrlComplementar, pHttpMethod, "");
	}
	
	/**
	 * Joins the Instagram base resource and the suffix with one slash, so base "B" and suffix
	 * "users/self" give "B/users/self". A suffix that already starts with "/" yields a double
	 * slash.
	 */
	public String efetuarChamadaServicoInstagram(String pUrlComplementar, String pHttpMethod, String pBody){
		InputStream inputStream= null;
		String resultado = "";    
		try {            
			HttpClient httpclient = new DefaultHttpClient();
			String urlCompleta = oContexto.getString(R.string.instagram_api_url) + "/" + pUrlComplementar;
			
			Log.d("InstaUrl", urlCompleta);

	        // send the request with the given method
			HttpResponse httpResponse = null;
			// The method name is matched case-sensitively, so "post" or null is sent as a GET.
			if ("POST".equals(pHttpMethod)){
				HttpPost httpPost = new HttpPost(urlCompleta);			
				httpPost.setHeader("content-type", "application/json");
				
				// A null or empty body leaves the POST without an entity; "UTF8" is a Java alias
				// of UTF-8.
				if (pBody != null && !pBody.isEmpty()){
					httpPost.setEntity(new StringEntity(pBody, "UTF8"));
				}
				
				httpResponse = httpclient.execute(httpPost);	
			}
			else if ("DELETE".equals(pHttpMethod)){
				HttpDelete httpDelete = new HttpDelete(urlCompleta);
				httpDelete.setHeader("content-type", "application/json");
				
				httpResponse = httpclient.execute(httpDelete);	
			}
			else {
				HttpGet httpGet = new HttpGet(urlCompleta);
				httpGet.setHeader("content-type", "application/json");
				
				httpResponse = httpclient.execute(httpGet);						
			}

	        // receive response as inputStream
	        HttpEntity httpEntity = httpResponse.getEntity();
	        // A response without an entity returns "", the same value an IO failure yields, so
	        // callers cannot tell the two apart.
	        if (httpEntity == null)
	        	return resultado;
	        inputStream = httpEntity.getContent();

	        // convert inputstream to string
	        byte[] array = readBytes(inputStream);        	
	        // Decodes with the platform default charset, not any charset the response declares.
	        resultado = new String(array);
	    }
		catch (IOException erro) {
			erro.printStackTrace();
	    }
		finally { // finally block for closing a stream
			// The stream is null when execute or getContent failed, and errors while closing are
			// ignored so they cannot replace the returned value.
			if(inputStream != null){
				try {
					// close the stream
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		return resultado;
	}

	/**
	 * Passes an empty body, so a POST made this way carries no entity.
	 */
	public String efetuarChamadaServicoYoutube(String pUrlComplementar, String pHttpMethod){
		return this.efetuarChamadaServicoYoutube(pUrlComplementar, pHttpMethod, "");
	}
	
	/**
	 * Joins the YouTube base resource and the suffix with one slash. Only POST bodies are logged,
	 * under the "body - youtube" tag.
	 */
	public String efetuarChamadaServicoYoutube(String pUrlComplementar, String pHttpMethod, String pBody){
		InputStream inputStream= null;
		String resultado = "";    
		try {            
			HttpClient httpclient = new DefaultHttpClient();
			String urlCompleta = oContexto.getString(R.string.youtube_api_url) + "/" + pUrlComplementar;

			Log.d("YoutubeUrl", urlCompleta);
			
	        // send the request with the given method
			HttpResponse httpResponse = null;
			if ("POST".equals(pHttpMethod)){
				HttpPost httpPost = new HttpPost(urlCompleta);			
				httpPost.setHeader("content-type", "application/json");
				
				if (pBody != null && !pBody.isEmpty()){
					Log.d("body - youtube", pBody);
					httpPost.setEntity(new StringEntity(pBody, "UTF8"));
				}
				
				httpResponse = httpclient.execute(httpPost);	
			}
			else if ("DELETE".equals(pHttpMethod)){
				HttpDelete httpDelete = new HttpDelete(urlCompleta);
				httpDelete.setHeader("content-type", "application/json");
				
				httpResponse = httpclient.execute(httpDelete);	
			}
			else {
				HttpGet httpGet = new HttpGet(urlCompleta);
				httpGet.setHeader("content-type", "application/json");
				
				httpResponse = httpclient.execute(httpGet);						
			}

			// The response and then the entity are checked in turn; if either is missing,
			// resultado stays "" and control still reaches the shared return.
			if (httpResponse != null){
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null){
			        // receive response as inputStream
			        
			        inputStream = httpEntity.getContent();
			
			        // convert inputstream to string
			        byte[] array = readBytes(inputStream);        	
			        resultado = new String(array);
		        }
			}
		}
		catch (IOException erro) {
			erro.printStackTrace();
	    }
		finally { // finally block for closing a stream
			if(inputStream != null){
				try {
					// close the stream
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		return resultado;
	}

	/**
	 * Sends no body and uses the JSON content type.
	 */
	public String efetuarChamadaServico(String pUrl, String pHttpMethod){
		return this.efetuarChamadaServico(pUrl, pHttpMethod, "", true);
	}	
	
	/**
	 * Uses pUrl exactly as given, so no base resource or Context is involved. pJson chooses
	 * between application/json and application/atom+xml for every method.
	 */
	public String efetuarChamadaServico(String pUrl, String pHttpMethod, String pBody, boolean pJson){
		InputStream inputStream= null;
		String resultado = "";    
		try {            
			HttpClient httpclient = new DefaultHttpClient();
			
	        // send the request with the given method
			HttpResponse httpResponse = null;
			// As in the other calls, only an exact "POST" or "DELETE" selects those branches, and
			// any other value sends a GET.
			if ("POST".equals(pHttpMethod)){
				HttpPost httpPost = new HttpPost(pUrl);	
				
				if (pJson)
					httpPost.setHeader("content-type", "application/json");
				else
					httpPost.setHeader("content-type", "application/atom+xml");
				
				// A body is attached only to POST and only when it is non-empty.
				if (pBody != null && !pBody.isEmpty()){
					httpPost.setEntity(new StringEntity(pBody, "UTF8"));
				}
				
				httpResponse = httpclient.execute(httpPost);	
			}
			else if ("DELETE".equals(pHttpMethod)){
				HttpDelete httpDelete = new HttpDelete(pUrl);
				
				if (pJson)
					httpDelete.setHeader("content-type", "application/json");
				else
					httpDelete.setHeader("content-type", "application/atom+xml");
				
				httpResponse = httpclient.execute(httpDelete);	
			}
			else {
				HttpGet httpGet = new HttpGet(pUrl);
				
				if (pJson)
					httpGet.setHeader("content-type", "application/json");
				else
					httpGet.setHeader("content-type", "application/atom+xml");
				
				httpResponse = httpclient.execute(httpGet);						
			}

	        // receive response as inputStream
	        HttpEntity httpEntity = httpResponse.getEntity();
	        if (httpEntity == null)
	        	return resultado;
	        inputStream = httpEntity.getContent();

	        // convert inputstream to string
	        byte[] array = readBytes(inputStream);        	
	        resultado = new String(array);
	    }
		catch (IOException erro) {
			erro.printStackTrace();
	    }
		finally { // finally block for closing a stream
			if(inputStream != null){
				try {
					// close the stream
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		return resultado;
	}
	
	/**
	 * When pPaginacao is true, pUrlComplementar is used as the complete URL. Otherwise it is
	 * appended to the Facebook base resource after a slash.
	 */
	public String efetuarChamadaServicoFacebook(String pUrlComplementar, boolean pPaginacao, String pHttpMethod){
		InputStream inputStream= null;
		String resultado = "";    
		try {     
			HttpClient httpclient = new DefaultHttpClient();
			
			String urlCompleta = "";
			
			if (pPaginacao)
				urlCompleta = pUrlComplementar;
			else
				urlCompleta = oContexto.getString(R.string.facebook_api_url) + "/" + pUrlComplementar;

			Log.d("FacebookUrl", urlCompleta);
			
	        // send the request with the given method
			HttpResponse httpResponse = null;
			// This POST never sets an entity, because the method has no body parameter.
			if ("POST".equals(pHttpMethod)){
				HttpPost httpPost = new HttpPost(urlCompleta);			
				httpPost.setHeader("content-type", "application/json");
				
				httpResponse = httpclient.execute(httpPost);	
			}
			else if ("DELETE".equals(pHttpMethod)){
				HttpDelete httpDelete = new HttpDelete(urlCompleta);
				httpDelete.setHeader("content-type", "application/json");
				
				httpResponse = httpclient.execute(httpDelete);	
			}
			else {
				HttpGet httpGet = new HttpGet(urlCompleta);
				httpGet.setHeader("content-type", "application/json");
				
				httpResponse = httpclient.execute(httpGet);						
			}

	        // receive response as inputStream
	        HttpEntity httpEntity = httpResponse.getEntity();
	        if (httpEntity == null)
	        	return resultado;
	        inputStream = httpEntity.getContent();

	        // convert inputstream to string
	        byte[] array = readBytes(inputStream);        	
	        resultado = new String(array);
	    }
		catch (IOException erro) {
			erro.printStackTrace();
	    }
		finally { // finally block for closing a stream
			if(inputStream != null){
				try {
					// close the stream
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		return resultado;
	}
	
	/**
	 * Sends the form-urlencoded content type with the body unchanged, so the caller must supply
	 * already-encoded pairs such as "a=1&b=2".
	 */
	public String efetuarChamadaTokenYoutube(String pUrl, String pHttpMethod, String pBody){
		InputStream inputStream= null;
		String resultado = "";    
		try {            
			HttpClient httpclient = new DefaultHttpClient();
			
	        // send the request with the given method
			HttpResponse httpResponse = null;
			if ("POST".equals(pHttpMethod)){
				HttpPost httpPost = new HttpPost(pUrl);			
				httpPost.setHeader("content-type", "application/x-www-form-urlencoded");
				
				if (pBody != null && !pBody.isEmpty()){
					httpPost.setEntity(new StringEntity(pBody, "UTF8"));
				}
				
				httpResponse = httpclient.execute(httpPost);	
			}
			else if ("DELETE".equals(pHttpMethod)){
				HttpDelete httpDelete = new HttpDelete(pUrl);
				httpDelete.setHeader("content-type", "application/x-www-form-urlencoded");
				
				httpResponse = httpclient.execute(httpDelete);	
			}
			else {
				HttpGet httpGet = new HttpGet(pUrl);
				httpGet.setHeader("content-type", "application/x-www-form-urlencoded");
				
				httpResponse = httpclient.execute(httpGet);						
			}
			
	        // receive response as inputStream
	        HttpEntity httpEntity = httpResponse.getEntity();
	        // Same rule as the other calls: a missing entity returns "".
	        if (httpEntity == null)
	        	return resultado;
	        inputStream = httpEntity.getContent();
	
	        // convert inputstream to string
	        byte[] array = readBytes(inputStream);        	
	        resultado = new String(array);
	    }
		catch (IOException erro) {
			erro.printStackTrace();
	    }
		finally { // finally block for closing a stream
			if(inputStream != null){
				try {
					// close the stream
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		return resultado;
	}
	
	public Context getContexto() {
		return oContexto;
	}

	/**
	 * Replaces the Context used by later calls to resolve base URLs; calls that have already read
	 * a URL are not affected.
	 */
	public void setContexto(Context oContexto) {
		this.oContexto = oContexto;
	}
	
	/**
	 * Always POSTs to base/service/method, so service "Usuario" and method "Listar" give
	 * "B/Usuario/Listar". pParametros is serialized with toString, and when it is null the request
	 * carries no entity.
	 */
	public String efetuarChamadaServicoSocialBox(String pNomeServico, String pNomeMetodo, JSONObject pParametros){
		InputStream inputStream= null;
		String resultado = "";    
		try {            
			HttpClient httpclient = new DefaultHttpClient();
			String urlCompleta = oContexto.getString(R.string.socialbox_api_url) + "/" + pNomeServico + "/" + pNomeMetodo;  

			HttpPost httpPost = new HttpPost(urlCompleta);	
			
			if (pParametros != null){
		        StringEntity se = new StringEntity( pParametros.toString(),"UTF-8");
		        httpPost.setEntity(se);
			}
	
	        // make POST request to the given URL
			httpPost.setHeader("content-type", "application/json");				
			// The content type is set before execute; it is sent even when there is no entity.
			HttpResponse httpResponse = httpclient.execute(httpPost);	
	
	        HttpEntity httpEntity = httpResponse.getEntity();
	        if (httpEntity == null)
	        	return resultado;
	        
	        inputStream = httpEntity.getContent();
	        
	        byte[] array = readBytes(inputStream);        	
	        resultado = new String(array);
	    }
		catch (IOException erro) {
			erro.printStackTrace();
	    }
		finally { // finally block for closing a stream
			if(inputStream != null){
				try {
					// close the stream
					inputStream.close();
				}
				catch (IOException e) {
				}
			}
		}
		return resultado;
	}
	
	/**
	 * Reads the key pNomeMetodo + "Result", so "Listar" looks up "ListarResult". It returns -1
	 * when the text is not a JSON object or the key is missing or not numeric, so -1 cannot be
	 * told apart from a real -1.
	 */
	public int jsonIntegerRetorno(String pJsonArray, String pNomeMetodo) { 
		int valor = -1;
					   
		try { 		
			JSONObject json = new JSONObject(pJsonArray);
			// getInt also accepts numeric strings such as "5" and truncates doubles such as 2.9 to
			// 2.
			valor = json.getInt(pNomeMetodo + "Result");
		} 
		catch (JSONException e) { 
			e.printStackTrace(); 
		}  
		return valor;
	}
		
	/**
	 * Uses the same "<method>Result" lookup as jsonIntegerRetorno and returns -1 on any
	 * JSONException.
	 */
	public long jsonLongRetorno(String pJsonArray, String pNomeMetodo) { 
		long valor = -1;
					   
		try { 		
			JSONObject json = new JSONObject(pJsonArray);
			valor = json.getLong(pNomeMetodo + "Result");
		} 
		catch (JSONException e) { 
			e.printStackTrace(); 
		}  
		return valor;
	}

	/**
	 * Returns "" on any JSONException. getString turns non-string values into text, so 7 becomes
	 * "7".
	 */
	public String jsonStringRetorno(String pJsonArray, String pNomeMetodo) { 
		String valor = "";
					   
		try { 		
			JSONObject json = new JSONObject(pJsonArray);
			valor = json.getString(pNomeMetodo + "Result");	
		} 
		catch (JSONException e) { 
			e.printStackTrace(); 
		}  
		return valor;
	}
}
