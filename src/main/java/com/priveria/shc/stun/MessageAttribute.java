/*
 * Holds one STUN message attribute as a type plus its own copy of the value bytes. It converts
 * both ways between the 16-bit wire type codes and the MessageAttributeType enum. The constructor
 * maps the code and copies the bytes, and toBytes writes them back as a 4-byte type-and-length
 * header followed by the value. getAddress and getPort read an IPv4 address and a port out of the
 * value, but only for MAPPED_ADDRESS and CHANGED_ADDRESS attributes.
 */
package com.priveria.shc.stun;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class MessageAttribute{
	/**
     * STUN Message Attributes
     */
    public enum MessageAttributeType{MAPPED_ADDRESS ,RESPONSE_ADDRESS , CHANGE_REQUEST , SOURCE_ADDRESS , CHANGED_ADDRESS , USERNAME , PASSWORD , MESSAGE_INTEGRITY , ERROR_CODE , UNKNOWN_ATTRIBUTES , REFLECTED_FROM };

    /**
     * This default stays when the constructor gets a code outside 0x0001 to 0x000b, so such
     * attributes are treated, and re-encoded by toBytes, as UNKNOWN_ATTRIBUTES (0x000a).
     */
    MessageAttributeType type = MessageAttributeType.UNKNOWN_ATTRIBUTES;
    byte value[];
    
    public MessageAttribute(int type , byte value[]){
        switch( type ){
            case 0x0001:
                this.type = MessageAttributeType.MAPPED_ADDRESS;
                break;
                
            case 0x0002:
                this.type = MessageAttributeType.RESPONSE_ADDRESS;
                break;

            case 0x0003:
                this.type = MessageAttributeType.CHANGE_REQUEST;
                break;
                
            case 0x0004:
                this.type = MessageAttributeType.SOURCE_ADDRESS;
                break;

            case 0x0005:
                this.type = MessageAttributeType.CHANGED_ADDRESS;
                break;

            case 0x0006:
                this.type = MessageAttributeType.USERNAME;
                break;
                
            case 0x0007:
                this.type = MessageAttributeType.PASSWORD;
                break;

            case 0x0008:
                this.type = MessageAttributeType.MESSAGE_INTEGRITY;
                break;
                
            case 0x0009:
                this.type = MessageAttributeType.ERROR_CODE;
                break;
                
            case 0x000a:
                this.type = MessageAttributeType.UNKNOWN_ATTRIBUTES;
                break;

            case 0x000b:
                this.type = MessageAttributeType.REFLECTED_FROM;
                break;

            default:
                break;
        }
        
        setValue( value );
    }
    
    private void setValue( byte value[] ){
        // Copying keeps later changes to the caller's array from reaching this attribute; a null
        // array throws NullPointerException here.
        this.value = new byte[value.length];
        
        for( int i = 0 ; i < value.length ; i++ )
            this.value[i] = value[i];
    }
    
    public final InetAddress getAddress(){
        if(!( type == MessageAttributeType.MAPPED_ADDRESS || type == MessageAttributeType.CHANGED_ADDRESS ))
            return null;

        // Bytes 2 to 3 of the value hold the port and bytes 4 to 7 the IPv4 address, so fewer than
        // eight bytes yields no address.
        if( value.length < 8 )
            return null;
        
        byte addr[] = new byte[4];
        for( int i = 0 ; i < addr.length ; i++ )
            addr[i] = value[i+4];

        InetAddress address = null;
        
        try {
            // getByAddress with exactly four bytes builds an IPv4 address without any name lookup;
            // the catch covers its declared exception.
            address = InetAddress.getByAddress( addr );
        } catch (UnknownHostException e) {
            return null;
        }
        
        return address;
    }
    
    public final int getPort(){
        if(!( type == MessageAttributeType.MAPPED_ADDRESS || type == MessageAttributeType.CHANGED_ADDRESS ))
            return 0;

        // Only the port bytes are needed here, so four bytes suffice, unlike the eight that
        // getAddress requires.
        if( this.value.length < 4 )
            return 0;

        int port = 0;

        // Reads the port big-endian; masking with 0xff undoes Java's sign extension of bytes, so
        // value[2]=0x1F and value[3]=0x90 give 0x1F00 + 0x90 = 8080.
        port = ( 0x00ff&this.value[2] ) << 8;
        port += ( 0x00ff&this.value[3] );
        
        return port;
    }

    public final byte[] toBytes(){
        // Four header bytes plus the value: a 12-byte value produces a 16-byte array.
        byte tmp[] = new byte[4+this.value.length];
        int type = 0;
        
        switch( this.type ){
            case MAPPED_ADDRESS:
                type = 0x0001;
                break;
                
            case RESPONSE_ADDRESS:
                type = 0x0002;
                break;

            case CHANGE_REQUEST:
                type = 0x0003;
                break;
                
            case SOURCE_ADDRESS:
                type = 0x0004;
                break;

            case CHANGED_ADDRESS:
                type = 0x0005;
                break;

            case USERNAME:
                type = 0x0006;
                break;
                
            case PASSWORD:
                type = 0x0007;
                break;

            case MESSAGE_INTEGRITY:
                type = 0x0008;
                break;
                
            case ERROR_CODE:
                type = 0x0009;
                break;
                
            case UNKNOWN_ATTRIBUTES:
                type = 0x000a;
                break;

            case REFLECTED_FROM:
                type = 0x000b;
                break;

            default:
                break;
        }
        
        // Type and length are written high byte first, and only the low 16 bits of the length fit.
        // For example, a 12-byte MAPPED_ADDRESS value gives the header bytes 00 01 00 0C.
        tmp[0] = (byte)((type&0xff00)>>8);
        tmp[1] = (byte)(type&0x00ff);

        tmp[2] = (byte)((this.value.length&0xff00)>>8);
        tmp[3] = (byte)(this.value.length&0x00ff);
        
        for( int i = 0 ; i < this.value.length ; i++ )
            tmp[i+4] = this.value[i];
        
        return tmp;
    }
}
