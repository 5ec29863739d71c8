/*
 * Holds the state of one mapping run: a locale, a wrapped copy of the original request business
 * object, an initiator string, a connection name, a trace level and an inbound flag. The
 * generic-BO accessors delegate to the original-request ones, so both read and write the same
 * field. copyOf clones the context and then replaces the shared request object with a fresh
 * wrapper around a clone of its content.
 */
package PrineVel.Dtp;

import Collaboration.BusObj;
import Collaboration.CollaborationException;

import PrineVel.BusinessObject;
import PrineVel.CxContext;

import java.util.Locale;

public class MapExeContext implements Cloneable {
  private Locale locale;
  public static final String COPYRIGHT =
  "(C) Copyright Sample Works 1997, 2003.";

  public MapExeContext() {
    // The locale starts as the global locale and changes only through setLocale.
    locale = CxContext.getGlobalLocale();
  }

  public void setGenericBO(BusinessObject boin) {
    setOriginalRequestBO(boin);
  }

  public void setOriginalRequestBO(BusinessObject boin) {
    if (boin == null) {
      origRequestBO = null;
    }
    else {
      // A null input and a CollaborationException from the wrapper constructor both leave the
      // field null, so callers cannot tell a failed wrap from no object.
      try {
        origRequestBO = new BusObj(boin);
      }
      catch (CollaborationException ce) {
        origRequestBO = null;
      }
    }
  }

  public BusObj getGenericBO() {
    return getOriginalRequestBO();
  }

  public BusObj getOriginalRequestBO() {
    return origRequestBO;
  }

  public static final String ACCESS_RETURN_REQUEST = "ACCESS_RETURN_REQUEST";
  public static final String SUBSCRIPTION_DELIVERY = "SUBSCRIPTION_DELIVERY";
  public static final String CONSUME = "CONSUME";
  public static final String DELIVERBUSOBJ = "DELIVERBUSOBJ";
  public static final String CONSUME_FAILED = "CONSUME_FAILED";
  /**
   * These names are aliases of the four base strings, so ACCESS_REQUEST and EVENT_DELIVERY hold
   * the same value.
   */
  public static final String SERVICE_CALL_REQUEST = CONSUME;
  public static final String SERVICE_CALL_RESPONSE = DELIVERBUSOBJ;
  public static final String SERVICE_CALL_FAILURE = CONSUME_FAILED;
  public static final String ACCESS_REQUEST = SUBSCRIPTION_DELIVERY;
  public static final String ACCESS_RESPONSE = ACCESS_RETURN_REQUEST;
  public static final String EVENT_DELIVERY = SUBSCRIPTION_DELIVERY;

  public void setInitiator(String initiator) {
    this.initiator = initiator;
  }

  public String getInitiator() {
    return initiator;
  }

  public String getInitiatorDescription() {
    // The constant is the receiver of equals, so a null initiator matches nothing and the result
    // stays "Unknown".
    String s = "Unknown";
    if (CONSUME.equals(initiator))
      s = "Service Call Request";
    else if (DELIVERBUSOBJ.equals(initiator))
      s = "Service Call Response";
    else if (CONSUME_FAILED.equals(initiator))
      s = "Service Call Failure";
    else if (SUBSCRIPTION_DELIVERY.equals(initiator))
      s = "Access Request";
    else if (ACCESS_RETURN_REQUEST.equals(initiator))
      s = "Access Response";
    else if (SUBSCRIPTION_DELIVERY.equals(initiator))
      s = "Event Delivery";
    return s;
  }

  public void setConnName(String connName) {
    this.connName = connName;
  }

  public String getConnName() {
    return connName;
  }

  public int getTraceLevel() {
    return traceLevel;
  }

  public void setTraceLevel(int level) {
    this.traceLevel = level;
  }

  public MapExeContext copyOf() {
    MapExeContext mxc = null;

    try {
      // Object.clone copies fields shallowly, so until it is replaced below the copy points at the
      // same request object; because the class implements Cloneable the catch is not expected to
      // run.
      mxc = (MapExeContext) clone();
    }
    catch (CloneNotSupportedException cnse) {}

    //Perform a deep copy of the original request business object
    if (mxc != null && origRequestBO != null) {
        mxc.setOriginalRequestBO((BusinessObject) origRequestBO.getContent().clone());
     	
      if(getLLBPINBOUND())
    	  mxc.setLLBPINBOUND();
    }

    return mxc;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(Locale loc) {
    locale = loc;
  }

  /**
   * Sets the LLBP inbound flag of this mapping context.
   */
  public void setLLBPINBOUND() {

               // The flag can only be set to true; no method here clears it.
               llbpInbound = true;

  }

  public boolean getLLBPINBOUND() {

               return llbpInbound;

  }

  private String initiator = null;
  private BusObj origRequestBO = null;
  private String connName = null;
  private int traceLevel = 0;
  private boolean llbpInbound = false;

}
