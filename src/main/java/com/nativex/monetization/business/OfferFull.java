package com.nativex.monetization.business;

/**
 * The featured offer as the server sends it under "OfferFull".
 */
public class OfferFull extends OfferBasic {
}
