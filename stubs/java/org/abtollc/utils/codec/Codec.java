/*
 * Stand-in for the ABTO SIP SDK, which no registry serves: the audio codecs whose priority
 * Asplash sets through AbtoPhoneCfg.setCodecPriority.
 */
package org.abtollc.utils.codec;

public enum Codec { PCMU, PCMA, G729, GSM, G723, speex_16000 }
