/*
 * Declares only the kinds of transport an RTP IO session can be.
 */
package com.priveria.shc.rtp;

interface IOSession
{

    enum Type
    {
        UNDEFINED, TCP, UDP, MULTICAST, FILE
    }
}
