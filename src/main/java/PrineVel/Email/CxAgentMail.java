package PrineVel.Email;

import Collaboration.CollaborationManager;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxExceptionObject;
import PrineVel.DeliveryItem;
import PrineVel.EngineGlobals;
import PrineVel.EngineInterface;
import PrineVel.Exceptions.CxEngineObjectNotFound;
import PrineVel.Exceptions.InterchangeExceptions;

import Server.InterchangeServerMain;

import java.util.Vector;

public class CxAgentMail extends CxBaseEmail 
{
    public static final String COPYRIGHT =
    "(C) Copyright Sample Works 1997, 2004.";
    private String mPriorityLevel = null;

    /**
     * private method that provides the functionality to send an email
     * @param emailMessage - String. Text of message to be delivered
     * @param emailSubject - String. Subject line for the email message
     * @param vRecipients - Vector. List of email addresses for delivery
     */
    private void sendEmail(String emailMessage,String emailSubject,Vector vRecipients)
    {
        DeliveryItem di = null;
        CollaborationManager emailCollab = null;
        // With no engine, or no EmailCollaboration (message 76 is logged), nothing is sent and
        // nothing is thrown to the caller.
        EngineInterface engIf = EngineGlobals.getEngine();
        if(engIf == null)
            return;
        
        try
        {
            emailCollab = engIf.getCollaboration("EmailCollaboration");
        }
        catch(CxEngineObjectNotFound cxE)
        {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(76,4),true);
            return;
        }

        try{
            // construct BO 
            BusinessObject boEmail = new BusinessObject("EmailNotification");
			// The server name is appended to the subject. For example, "Alert" on server S1
			// becomes "Alert(Server:  S1) ".
			boEmail.setAttrValue("MessageSubject", emailSubject + "(Server:  " + InterchangeServerMain.getServerName() + ") ");
			boEmail.setAttrValue("MessageContent", emailMessage);
            int iLoop=0;              
            // An empty recipient list delivers nothing. An InterchangeExceptions from any delivery
            // ends the loop, so later recipients are skipped and message 77 is logged once.
            for(iLoop=0;iLoop<vRecipients.size();iLoop++)
            {
                // The same boEmail instance is used for every recipient. Only RecipientName
                // changes between deliveries.
                Object sEmailRecipient = vRecipients.elementAt(iLoop);
                boEmail.setAttrValue("RecipientName",sEmailRecipient);
                boEmail.setVerb("Create");           
                di = new DeliveryItem();
                di.setSource(null);
                di.setContent(boEmail);
                // Each delivery carries the WIP key of the current flow context.
                di.setWIPKey(CxContext.getFlowContext().wipKey);
                emailCollab.receiveDelivery(di);                
            }
            
        }
        catch(InterchangeExceptions ie)
        {
            CxContext.log.logMsg(CxContext.msgs.generateMsg(77,6,emailCollab.getName(),ie.getMessage()),true);
        }	
    }


    /**
     * sends an email notification with the given message to the given recipients.
     * @param text contents for the message
     * @param description subject of the email.
     * @param recipient list of email addresses for delivery.
     */
    public void sendEmailNotification(String text, String description, Vector recipient)
    {
        sendEmail(text, description, recipient);
    }
    
    public void sendEmailNotification(String text, String description, String recipient)
    {
        sendEmail(text, description, createVector(recipient));
    }

    
    /**
     * sends an email notification with the given message to the given recipient.
     * the default email subject is used.
     * @param emailText - String.  text message
     * @param recipient - email address for delivery
     */
    public void sendEmailNotification(String emailText, String recipient)
    {        
        sendEmail(emailText, createDefaultEmailSubject(), createVector(recipient));
    }
    
    public void sendEmailNotification(CxExceptionObject ceo, String emailText, String recipient)
    {        
        sendEmail(emailText, createEmailSubject(ceo), createVector(recipient));
    }

    /**
     * sends a notification to all email recipients currently in the list.
     * the subject is created from the exception object.
     * @param execObj
     * @param text
     */
    public void sendEmailNotification(CxExceptionObject execObj, String text)
    {
        // Nothing is sent unless a subject is produced and createEmailRecipientList reports a
        // usable list after filling rcpList. The email flag is set before the list is built.
        String msgSubj = createEmailSubject(execObj);
        Vector rcpList = new Vector();
        boolean goodRcpList = false;

        if(msgSubj != null)
        {
            setEmailFlag(true);
            goodRcpList = createEmailRecipientList(msgSubj,rcpList);
        }

        if(goodRcpList)
            sendEmail(text, msgSubj, rcpList);
    }    

    public void sendEmailNotification(String message)
    {
        String subject = createDefaultEmailSubject();
        boolean goodRcpList = false;
        Vector rcpList = new Vector();

	if(subject != null)
        {
            setEmailFlag(true);
            goodRcpList = createEmailRecipientList(subject, rcpList);
        }

        if(goodRcpList)
            sendEmail(message, subject, rcpList);
    }

    /**
     * sets the priority of the email message
     * @param prio - String
     */
    public void setEmailPriority(String prio)
    {
        mPriorityLevel = prio;
    }
    
    /**
     * private method to create and populate a vector quickly
     * @param sRecipient - String
     * @return Vector with one element (email address)
     */
    private Vector createVector(String sRecipient)
    {
        // Always yields exactly one element, even when sRecipient is null. setSize(1) matches the
        // size after the add, so that element stays.
        Vector vRecipients = new Vector();
        vRecipients.add(0,sRecipient);
        vRecipients.setSize(1);
        return vRecipients;
    }
    
}
