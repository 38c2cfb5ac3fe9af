package com.jalrorel.game.artofwar2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A Connection that can also be written to. Both methods open a new stream and may throw
 * IOException.
 */
public interface OutputConnection extends Connection{
    /** 
     * Gets an output stream. 
     */
    public OutputStream openOutputStream() throws IOException;
    
    /** 
     * Gets a data output stream. 
     */
    public DataOutputStream openDataOutputStream() throws IOException; 
}
