/*
 * Exception type that passes a CxExceptionObject straight to MsgDrvException and adds no state or
 * behavior of its own.
 */
package PrineVel.Exceptions;

import PrineVel.CxExceptionObject;

public class MsgDrvDanglingException extends MsgDrvException
{
   public MsgDrvDanglingException( CxExceptionObject obj ) {
      super( obj );
   } // end constructor


   private static final String copyright = "(C) Copyright IBM Corporation 1997, 2005.";
} // end public class MsgDrvDanglingException
