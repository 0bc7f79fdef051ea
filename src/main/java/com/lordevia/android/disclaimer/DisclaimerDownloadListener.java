package com.lordevia.android.disclaimer;

/**
 * Exactly one of these methods is called per startDownload, on a Timer thread rather than the main
 * thread.
 */
public interface DisclaimerDownloadListener
{
	/**
	 * Appelé lorsque le téléchargement s'est terminé sans erreur
	 */
	public void onSuccess();
	
	/**
	 * Appelé lorsque le téléchargement s'est terminé avec une erreur
	 */
	public void onFailure();
	
	/**
	 * Appelé lorsque le téléchargement s'est terminé avec une erreur (timeout)
	 */
	public void onTimeout();
}
