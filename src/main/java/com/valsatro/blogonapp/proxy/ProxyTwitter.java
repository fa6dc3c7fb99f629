/*
 * Sends like, retweet, reply and follow actions to Twitter, using an API client built in the
 * constructor from the session that is active at that moment. Retweets made here are recorded in
 * InfosAplicativoLocal so that undoing one can find the id of the retweet status itself and delete
 * it. A pair is appended only when the retweet callback reports success, and it is removed before
 * the delete request is sent. Results and failures of the other requests are not passed back to
 * the caller.
 */
package com.valsatro.blogonapp.proxy;

import android.content.Context;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.valsatro.blogonapp.social.TwitterFollow;
import com.valsatro.blogonapp.util.InfosAplicativoLocal;

public class ProxyTwitter extends Proxy {

	private InfosAplicativoLocal oInfo;
	private Context _contexto;
	private TwitterApiClient twitterApiClient;
		
	public ProxyTwitter(Context pContexto) 
	{
		super(pContexto);
		_contexto = pContexto;
		// Fetched once per instance, so a login or logout after construction does not change which
		// session this proxy uses.
		twitterApiClient = TwitterCore.getInstance().getApiClient(Twitter.getSessionManager().getActiveSession());
		oInfo =  new InfosAplicativoLocal(pContexto);
	}
	
	/**
	 * When pDesfazer is true the favorite is removed, otherwise it is created. pIdTweet must parse
	 * as a long, or a NumberFormatException is thrown before any request is made.
	 */
	public void CurtirTweet(final String pIdTweet, boolean pDesfazer)
	{
		if (pDesfazer)
		{
			twitterApiClient.getFavoriteService().destroy(Long.parseLong(pIdTweet), false, new Callback<Tweet>()
			{
				@Override
				public void success(Result<Tweet> result)
				{
					
				}
	
				@Override
				public void failure(TwitterException exception)
				{
					
				}
            });
		}
		else
		{
			twitterApiClient.getFavoriteService().create(Long.parseLong(pIdTweet), false, new Callback<Tweet>()
			{
				@Override
				public void success(Result<Tweet> result)
				{
					
				}
	
				@Override
				public void failure(TwitterException exception)
				{
					
				}
            });
		}
	}
	
	public void RetweetarTweet(final String pIdTweet, boolean pDesfazer)
	{
		if (pDesfazer)
		{
			// Stored as comma-separated "tweetId|retweetId" pairs
			String retweetsAplicativo = oInfo.obterTwitter_Retweets();
			
			// With no stored record there is nothing to undo, so no request is sent.
			if (retweetsAplicativo != null && !retweetsAplicativo.isEmpty())
			{
				String[] retweetsAplicativoArray = retweetsAplicativo.split(",");
				
				String retweetsAplicativoRemovido = "";
				String idRetweet = "";
				
				// Rebuilds the record without any entry whose tweet id matches, ignoring case. For
				// example, "10|90,11|91" undoing 10 keeps "11|91" and picks retweet id "90". If
				// the same tweet appears twice, both entries are dropped and the last one's
				// retweet id is used.
				for (int i = 0; i < retweetsAplicativoArray.length; i++)
				{
					String[] tweetRetweet = retweetsAplicativoArray[i].split("\\|");
					
					if (!tweetRetweet[0].equalsIgnoreCase(pIdTweet))
					{
						if (retweetsAplicativoRemovido.isEmpty())
						{
							retweetsAplicativoRemovido = retweetsAplicativoArray[i];
						}
						else
						{
							retweetsAplicativoRemovido = retweetsAplicativoRemovido + "," + retweetsAplicativoArray[i];
						}
					}
					else
					{
						// Relies on each matching entry having a part after "|".
						idRetweet = tweetRetweet[1];
					}
				}
				
				// Saved before the delete request, so the entry is gone even if the delete later
				// fails.
				oInfo.setarTwitter_Retweets(retweetsAplicativoRemovido);
				
				if (!idRetweet.isEmpty())
				{
					// Deletes the retweet status by its own id, not the original tweet's id.
					twitterApiClient.getStatusesService().destroy(Long.parseLong(idRetweet), false, new Callback<Tweet>()
						{
							@Override
							public void success(Result<Tweet> result)
							{
								
							}
				
							@Override
							public void failure(TwitterException exception)
							{
								
							}
						});
				}
			}			
		}
		else
		{
			Callback<Tweet> callBackRetweet = new Callback<Tweet>()
			{
				@Override
				public void success(Result<Tweet> result)
				{
					// Reads the record at callback time and appends, so "10|90" plus tweet 11
					// retweeted as 91 becomes "10|90,11|91".
					String retweetsAplicativo = oInfo.obterTwitter_Retweets();
					
					if (retweetsAplicativo != null && !retweetsAplicativo.isEmpty())
					{
						retweetsAplicativo = retweetsAplicativo + "," + pIdTweet +  "|" + result.data.idStr;
					}
					else
					{
						retweetsAplicativo = pIdTweet +  "|" + result.data.idStr;
					}
					
					oInfo.setarTwitter_Retweets(retweetsAplicativo);
				}
				
				@Override
				public void failure(TwitterException exception)
				{
					
				}
			};

			twitterApiClient.getStatusesService().retweet(Long.parseLong(pIdTweet), false, callBackRetweet);
		}
	}
	
	public void ResponderTweet(final String pIdTweet, final String pTexto)
	{
		// Posts pTexto with pIdTweet as the tweet being replied to. Long.valueOf throws for a
		// non-numeric id.
		twitterApiClient.getStatusesService().update(pTexto, Long.valueOf(pIdTweet), false, null, null, null, null, false,
				new Callback<Tweet>()
				{
			@Override
			public void success(Result<Tweet> result)
			{
				
			}

			@Override
			public void failure(TwitterException exception)
			{
				
			}
        });
	}
	
	public void SeguirUsuario(final String pIdUsuario)
	{
		// Builds a new TwitterFollow client from the currently active session on each call,
		// instead of reusing the cached client. The user id goes in the second argument, with the
		// first left null.
		TwitterFollow apiClient = new TwitterFollow(Twitter.getSessionManager().getActiveSession());
	
	    apiClient.getFollowService().create(null, pIdUsuario, true, new Callback<User>()
	    {
	        @Override
	        public void success(Result<User> result)
	        {
	        	
	        }
	
	        @Override
	        public void failure(TwitterException e)
	        {
	        	
	        }
	    });
	}
}
