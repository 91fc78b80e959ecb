package com.jaltevia.callback;

/**
 * The game's ad result callback, handed through AdManager.loadAd to the ad channel that loads
 * the ad. The ad networks' own channels report on it.
 */
public interface ADCB {
}
