/*
 * Wraps a queued message, held as a String or CxListBuffer, so it can be stored as a
 * work-in-progress object and ordered as a sequenced element. The message is parsed lazily into a
 * BusinessObject, which is cached and then cloned into a lock object used to compare elements.
 * serialize writes the message, magic id, transaction flag, status, return descriptor and tag
 * joined by character 6. The parsing constructors read the transaction flag, status, return
 * descriptor and tag in that same order, after the fields the superclass reads. Name, verb and
 * base type are taken from the parsed object on first request and cached.
 */
package PrineVel.Messaging;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxListBuffer;
import PrineVel.DelimBasedStringMessage;
import PrineVel.EventSequencing.EventSequencingDestination;
import PrineVel.EventSequencing.SequencedElement;
import PrineVel.Exceptions.BusObjSpecNameNotFoundException;
import PrineVel.Exceptions.CxObjectInvalidAttrException;
import PrineVel.Exceptions.SerializationVersionFormatException;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPObject;

public class BusObjMsgObject extends MsgObject implements WIPObject,
                                                          SequencedElement {
  public final static String COPYRIGHT = "(C) Copyright IBM Corporation 1997, 2004.";

  private WIPKey wipkey;
  private MsgCookieContext cookieContext;
  private ReturnStatusDescriptor rtnObj;      // syntax object
  private int wipObjectStatus;
  private String wipObjectMessage;
  private String tag;
  private EventSequencingDestination eventSequencingDestination;

  private BusinessObject lockObject;

  /**
   * Tokens left over after parsing a serialized form, returned as the persistent object when the
   * WIP status is 12.
   */
  private CxListBuffer bomoString;
  private BusinessObject eventBo = null;
  private boolean isTranBO;
  private boolean areParamsSet = false;
  private String boName = null;
  private String boVerb = null;
  private String boBaseType = null;
  /**
   * Defaults to 1000 unless set or read from a serialized form.
   */
  private int status = 1000;
  private Object node;

  public BusObjMsgObject(java.lang.Object msg, String magicId) {
    this(msg, magicId, null);
  }

  /**
   * The no-argument and key-only constructors leave cookieContext null, so setUUID does nothing
   * and getUUID returns null until setCookieContext is called.
   */
  public BusObjMsgObject() {
  }

  public BusObjMsgObject(WIPKey key) {
    wipkey = key;
  }

  /**
   * Stores the object's list form as the message and keeps the object itself, so convertMsgObjtoBO
   * has no parsing to do.
   */
  public BusObjMsgObject(BusinessObject bo, String magicId) {
    this(bo.toStringMessage().toList(), magicId, null);

    eventBo = bo;
  }

  public BusObjMsgObject(java.lang.Object msg, String magicId, String inTag) {
    super(msg, magicId);
    tag = inTag;
    rtnObj = null;
    wipObjectStatus = 1;
    wipObjectMessage = null;
    cookieContext = new MsgCookieContext(magicId);
  }

  public BusObjMsgObject(StringMessage inMessage) throws SerializationVersionFormatException {
    super(inMessage);
    String isTranBoString = inMessage.nextToken();
    // Boolean parsing yields true only for the text "true", in any case, and false for anything
    // else, including null.
    isTranBO = (new Boolean(isTranBoString)).booleanValue();
    try {
      String statusString = inMessage.nextToken();
      // A non-numeric status is reported as a serialization version format error, which lets
      // convertStringToBO retry with the delimiter format.
      status = (new Integer(statusString)).intValue();
    } catch (NumberFormatException e) {
      throw new SerializationVersionFormatException(CxContext.msgs.generateMsg(202,6));
    }
    String objectString = inMessage.nextToken();

    // The literal "null", in any case, marks an absent return descriptor; otherwise the descriptor
    // reads its own fields from the same message.
    if (objectString.equalsIgnoreCase("null"))
      rtnObj = null;
    else
      rtnObj = new ReturnStatusDescriptor(inMessage);

    String tagString = inMessage.nextToken();
    if (tagString == null)
      tag = null;
    else
      tag = tagString;

    wipObjectStatus = 1;
    wipObjectMessage = null;
    bomoString = inMessage.toList();
  }
  
  public BusObjMsgObject(DelimBasedStringMessage inMessage) {
    super(inMessage);
    String isTranBoString = inMessage.nextToken();
    isTranBO = (new Boolean(isTranBoString)).booleanValue();
    String statusString = inMessage.nextToken();
    // Unlike the StringMessage constructor, a non-numeric status here throws an unchecked
    // NumberFormatException.
    status = (new Integer(statusString)).intValue();
   
    String objectString = inMessage.nextToken();

    if (objectString.equalsIgnoreCase("null"))
      rtnObj = null;
    else
		try {
		    // The descriptor comes from this single token; if it fails to parse, rtnObj keeps its
		    // default of null.
		    rtnObj = new ReturnStatusDescriptor(new StringMessage(objectString));
		} catch (SerializationVersionFormatException e) {
		}

    String tagString = inMessage.nextToken();
    // Both a missing token and the text "null" give a null tag, matching what serialize writes
    // when no tag is set.
    if (tagString == null || tagString.equals("null"))
      tag = null;
    else
      tag = tagString;

    wipObjectStatus = 1;
    wipObjectMessage = null;
    bomoString = inMessage.toList();
  }
  
  public void setStatus(int i) {
    status = i;
  }

  public void setWIPKey(WIPKey key) {
    wipkey = key;
  }

  public WIPKey getWIPKey() {
    return wipkey;
  }

  public void setCookieContext(MsgCookieContext ctx) {
    cookieContext = ctx;
  }

  public MsgCookieContext getCookieContext() {
    return cookieContext;
  }

  public void setUUID(String uuid) {
    if (cookieContext != null) {
      cookieContext.setUUID(uuid);
    }  
  }

  public String getUUID() {
    String result = null;
    if (cookieContext != null) {
      result = cookieContext.getUUID();
    }
    return result;
  }
  
  public Object getWIPObject() {
    return getMsg();
  }

  /**
   * For WIP status 12 the leftover parsed tokens are returned; otherwise the message is returned
   * as a String, converting a list buffer with toString.
   */
  public Object getPersistentWIPObject() {
    if (wipObjectStatus == 12)
      return bomoString;

    Object msg = getWIPObject();
    if (msg instanceof java.lang.String)
      return msg;
    else
      return ((CxListBuffer) msg).toString();
  }

  public void setReturnObj(ReturnStatusDescriptor rtnObj) {
    this.rtnObj = rtnObj;
  }

  public ReturnStatusDescriptor getReturnObj() {
    return rtnObj;
  }

  public void setWIPObjectStatus(int inStatus) {
    wipObjectStatus = inStatus;
  }

  public int getWIPObjectStatus() {
    return wipObjectStatus;
  }

  public void setWIPObjectMessage(String inMessage) {
    wipObjectMessage = inMessage;
  }

  public String getWIPObjectMessage() {
    return wipObjectMessage;
  }

  /**
   * Parses at most once: the result is cached in eventBo and returned directly on later calls.
   * Returns null when no object is cached and the message is null.
   */
  public BusinessObject convertMsgObjtoBO() throws BusObjSpecNameNotFoundException, CxObjectInvalidAttrException {

    if (eventBo == null) {
      Object msg = getMsg();
      if (msg == null)
        return null;
      StringMessage inMessage = null;

      // The StringMessage format is tried first; a version format error switches to the
      // delimiter-based format.
      try {
        if (msg instanceof java.lang.String) {
          inMessage = new StringMessage((String) msg, true);
        } else {
          inMessage = new StringMessage((CxListBuffer) msg);
        }
        eventBo = new BusinessObject(inMessage);
      } catch (SerializationVersionFormatException e) {
        // not in StringMessage format; fall back to the delimiter-based format
        DelimBasedStringMessage dMessage = new DelimBasedStringMessage((String)getMsg(), true);
        eventBo = new BusinessObject(dMessage);
      }

    }

    return eventBo;
  }

  /**
   * Two elements match when their lock objects are equal under BusinessObject.equals with the
   * flags false, true, true, false.
   */
  public boolean IQEquals(SequencedElement inMsgObj) {
    return this.getLockObject().equals(inMsgObj.getLockObject(), 
                                       false,
                                       true,
                                       true,
                                       false
                                       );
  }

  /**
   * Parse errors are swallowed, so callers get null instead of an exception.
   */
  public BusinessObject getBusinessObject() {
    BusinessObject bo = null;
    try {
      if (eventBo != null)
        bo = eventBo;
      else
        bo = convertMsgObjtoBO();
    } catch (BusObjSpecNameNotFoundException e) {
    } catch (CxObjectInvalidAttrException e) {
    }

    return bo;
  }

  /**
   * Builds the lock object once, by cloning the business object, and reuses it on later calls.
   * Returns null when no business object can be produced.
   */
  public BusinessObject getLockObject() {
    
    if (lockObject != null)
      return lockObject;
    
    BusinessObject bo = this.getBusinessObject();
    if (bo == null)
      return null;
        
    lockObject = (BusinessObject) bo.cloneForLockObject();

    try {
      // Tracing runs only at FLOW_MONITORING level 5 or above; a failure while tracing is logged
      // and does not stop the lock object from being returned.
      if (CxContext.trace.getMyTraceObject("FLOW_MONITORING").getLevel() >= 5)
        CxContext.trace.write("", "FLOW_MONITORING","            ","Created New Lock Object for bo.ObjEventId = " + bo.getObjectEventId());
    } catch (Exception e1) {
        CxContext.log.logMsg(e1);
    }
    
    return lockObject;
  }
  
  public BusinessObject setLockObject(BusinessObject newObj)
  {
    lockObject = newObj;
  	return lockObject;
  }
  
  /**
   * Fills an unset lock object with the business object itself rather than a clone.
   */
  public BusinessObject setLockObject()
  {
    if (lockObject == null) {
      lockObject = getBusinessObject();
    }
  	return lockObject;
  }

  public EventSequencingDestination getEventSequencingDestination() {
    return eventSequencingDestination;
  }
  
  /**
   * Needs a WIP key to be set first; without one this throws NullPointerException.
   */
  public int getEventSeqKey() {
    return this.getWIPKey().getEventSeqKey();
  }

  public boolean isEmptyElement() {
    return false;
  }

  public void setEventSequencingDestination(EventSequencingDestination dest) {
    eventSequencingDestination = dest;
  }
  
  public String getTag() {
    return tag;
  }

  public boolean isRecoveredObj() {
    return false;
  }
  
  /**
   * Example: a String message with no transaction flag, status 1000, no return descriptor and no
   * tag ends with the fields false, 1000, null and null, each preceded by character 6.
   */
  public String serialize()
  {
  	DelimBasedStringMessage s = new DelimBasedStringMessage();
    s.setDelimiter((char)6);     // set delimeter
    Object msg = getMsg();
    if (msg instanceof java.lang.String)
      s.appendField((String) msg);
    else
      s.appendField((CxListBuffer) msg);

    s.appendField(getMagicId());
    s.appendField((new Boolean(isTranBO)).toString());
	s.appendField((new Integer(status)).toString());
    if (rtnObj == null)
      s.appendField("null");
    else
      s.appendField(rtnObj.toStringMessage().toString());  
    if (tag == null)
      s.appendField("null");
    else
      s.appendField(tag);
    return s.toString();
  }

  public void setTranObj(boolean isTrans) {
    isTranBO = isTrans;
  }

  public boolean isTranObj() {
    return isTranBO;
  }
  
  public int getStatus()
  {
  	return status;
  }
  
  public Object getWIPQHandle()
  {
  	return node;
  }

  public void setWIPQHandle(Object newNode)
  {
  	node = newNode;
  }
  
  /**
   * A version format error, raised by StringMessage or by the status check in the constructor,
   * causes a second parse in the delimiter format.
   */
  public static BusObjMsgObject convertStringToBO(String msg)
  {
    BusObjMsgObject retBo = null;
    try {
      retBo = new BusObjMsgObject(new StringMessage(msg));
    } catch (SerializationVersionFormatException e) {
      retBo = new BusObjMsgObject(new DelimBasedStringMessage(msg));
    }

	return retBo;
  }
  
  /**
   * Always uses the character-6 delimiter format that serialize produces.
   */
  public static BusObjMsgObject convertStringToBO_JMS(Object msg)
  {
	BusObjMsgObject retBo = null;
	if (msg instanceof String) {
		retBo = new BusObjMsgObject(new DelimBasedStringMessage((String)msg, (char)6));
	} else {
		retBo = new BusObjMsgObject(new DelimBasedStringMessage((CxListBuffer)msg, (char)6));
	}
	return retBo;
  }
  
  /**
   * Each non-null argument is copied into a new String; null arguments leave their field null.
   * Params count as set even when every argument is null.
   */
  public void setParams(String inBoName, String inBoVerb, String inBoBaseType)
  {
  	boName = null;
  	boVerb = null;
  	boBaseType = null;
  	
  	if (inBoName != null)
  		boName = new String(inBoName.toCharArray());
  		
  	if (inBoVerb != null)
  		boVerb = new String(inBoVerb.toCharArray());
  		
  	if (inBoBaseType != null)	
  		boBaseType = new String(inBoBaseType.toCharArray());
  		
  	areParamsSet = true;
  }

  private void initParams()
  {
  	BusinessObject bo = getBusinessObject();
  	// Clears the cached business object after reading it, so a later getBusinessObject parses the
  	// message again, even when the object came from the constructor.
  	eventBo = null;
  	// no business object available; leave the params unset
  	if (bo == null)
  		return;
  	
  	String baseType = null;
  	try {
  		baseType = bo.getBaseType();
	} catch (Exception e) {}
  	
  	setParams(bo.getName(), bo.getVerb(), baseType);
  	
  	areParamsSet = true;
  }

  public String getBOBaseType()
  {
  	// Triggers the one-time extraction; if no business object is available, null is returned.
  	if (!areParamsSet)
	  	initParams();
	if (!areParamsSet)
		return null;
	else
		return boBaseType;
  }
    
  public String getBOName()
  {
  	if (!areParamsSet)
	  	initParams();
	if (!areParamsSet)
		return null;
	else
		return boName;
  }

  public String getBOVerb()
  {
  	if (!areParamsSet)
	  	initParams();
	if (!areParamsSet)
		return null;
	else
		return boVerb;
  }

} // end of BusObjMsgObject class definition
