/*
 * Hands the command-line arguments straight to Launcher.main and does nothing else.
 */
package main;

public class EntryPoint 
{
	    public static void main( String[] args )
	    {    	
	    	Launcher.main(args);
	    }
}
