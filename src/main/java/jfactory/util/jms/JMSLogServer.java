/*
 * Runs a standalone server that drains log and trace messages from two JMS topics into the
 * application's local Log. go fixes the call order: setProperties resolves topic and subscription
 * names (falling back to the defaults declared on JMSLogQueue) and builds the shared
 * PortableContext; InitSubscriber looks up the factory and opens one TopicConnection;
 * startSubscriber creates a durable subscriber per topic with this object as listener and starts
 * delivery. onMessage then routes each message by its destination topic name to writeRawLog or
 * writeRawTrace. Setup failures print to stderr and end the process with status 1.
 */
package jfactory.util.jms;

import java.io.File;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import jfactory.ejb.PortableContext;
import jfactory.ejb.PortableContextException;
import jfactory.ejb.PortableContextFactory;
import jfactory.util.Aplicacion;
import jfactory.util.Log;
import jfactory.util.LogFactory;
import jfactory.util.Propiedades;

public class JMSLogServer extends Aplicacion implements MessageListener {
    /**
     * Taken from getPropiedades in go and normalized by setProperties; it is the source of all
     * topic and subscription names.
     */
    private Propiedades properties;

    /**
     * Receives every routed message; it is assigned only in go, so onMessage depends on go having
     * run first.
     */
    private Log log;

    /**
     * Flag of a general fall of server(bolean).
     */
    public static boolean _hayCaidaGeneral = false;

    public static int _nMensaje = 30;
    
    /**
     * Hands the command-line arguments to the inherited body method of Aplicacion.
     */
    public static void main(String[] arg) {
    	new JMSLogServer().body(arg);
    }
    
	public void inicializaNombres() {
		setNombreAplicacion("JMSLogServer");
		setDescripcionAplicacion("JMS log System");
	}

	public void inicializaAplicacion() {
		// The path is relative to the working directory, and the same properties feed LogFactory
		// to build the Log that messages are written to.
		setPropiedades(new Propiedades(new File("lib/classes/propertyFiles", "JMSLogServer.properties")));
		setLog(new LogFactory(getPropiedades()).createLog());
	}

    /**
     * JMS connection factory name
     */
    public String topicFactoryName = null;

    public String topicLogName = null;

    public String topicTraceName = null;

    /**
     * Durable subscription names; together with the client ID set in startSubscriber they identify
     * the subscriptions on the provider.
     */
    public String topicLogDurableName = null;

    public String topicTraceDurableName = null;

    /** Soporte para transfer de objetos PortableContext */
    public static PortableContext portableContext = null;

    /** JMS Topic connectio factory */
    public TopicConnectionFactory connectionFactory = null;

    /**
     * One connection carries both sessions, so closing it in finish ends both subscriptions'
     * delivery.
     */
    public TopicConnection connection = null;

    /** Topic for Log */
    public static Topic logTopic = null;

    public TopicSession logSession = null;

    public TopicSubscriber logSubscriber = null;

    /** Topic for Trace */
    public static Topic traceTopic = null;

    public TopicSession traceSession = null;

    public TopicSubscriber traceSubscriber = null;

   
	/**
	 * Asigna los nombres de lo topics
	 *  
	 */
	public void setProperties(Properties properties) {
		// The new properties
		this.properties = (properties instanceof Propiedades) ? (Propiedades) properties
		        : new Propiedades(properties);

		// Each name falls back to the JMSLogQueue default when its property is absent, which keeps
		// publisher and server agreeing when neither side configures it.
		topicFactoryName = this.properties.getString(JMSLogQueue.TOPIC_CONNECTION_FACTORY);
		if (topicFactoryName == null) {
			topicFactoryName = JMSLogQueue.DEFAULT_TOPIC_CONNECTION_FACTORY;
		}
		topicLogName = this.properties.getString(JMSLogQueue.TOPIC_LOG);
		if (topicLogName == null) {
			topicLogName = JMSLogQueue.DEFAULT_TOPIC_LOG;
		}

		topicTraceName = this.properties.getString(JMSLogQueue.TOPIC_TRACE);
		if (topicTraceName == null) {
			topicTraceName = JMSLogQueue.DEFAULT_TOPIC_TRACE;
		}

		topicLogDurableName = this.properties.getString(JMSLogQueue.TOPIC_LOG_DURABLE);
		if (topicLogDurableName == null) {
			topicLogDurableName = JMSLogQueue.DEFAULT_TOPIC_LOG_DURABLE;
		}

		topicTraceDurableName = this.properties.getString(JMSLogQueue.TOPIC_TRACE_DURABLE);
		if (topicTraceDurableName == null) {
			topicTraceDurableName = JMSLogQueue.DEFAULT_TOPIC_TRACE_DURABLE;
		}

		try {
		    // The context is static and built only once per JVM; a later call with different
		    // properties reuses the first context.
		    if (portableContext == null) {
			    portableContext = new PortableContextFactory(this.properties).createPortableContext();
		    }
		} catch (Exception e) {
			System.err.println("PortableContext lookup problem: " + e.toString());
			System.exit(1);
		}
	}

    // implementation of MessageListener
    public void onMessage(Message message) {
        try {
    		// Text messages carry raw strings and object messages carry LogMsg or TraceMsg; any
    		// other message type is ignored.
    		if (message instanceof TextMessage) {
    	        TextMessage txtMsg = (TextMessage) message;
				// Routing compares topic names only; with the defaults, a message on "TopicLog"
				// goes to the log and one on "TopicTrace" to the trace, and a message on any other
				// topic is dropped.
				if (topicLogName.equals(((Topic) txtMsg.getJMSDestination()).getTopicName())) {
				    log.writeRawLog(txtMsg.getText());
				} else if(topicTraceName.equals(((Topic) txtMsg.getJMSDestination()).getTopicName())) {
				    log.writeRawTrace(txtMsg.getText());
				}
        	} else if(message instanceof ObjectMessage) {
        		ObjectMessage objMsg = (ObjectMessage) message;
    				if (topicLogName.equals(((Topic) objMsg.getJMSDestination()).getTopicName())) {
    					// LogMsg.toString already renders date, thread and text, so the result is
    					// written as a raw entry.
    					LogMsg logMsg = (LogMsg)objMsg.getObject();
    					log.writeRawLog(logMsg.toString());
    				} else if(topicTraceName.equals(((Topic) objMsg.getJMSDestination()).getTopicName())) {
    					TraceMsg traceMsg = (TraceMsg)objMsg.getObject();
    					// A trace object message with no payload is skipped.
    					if (traceMsg != null) {
    						log.writeRawTrace(traceMsg.toString());
    					}
    				}
		    }		
		} catch (JMSException e) {
			System.err.println("Exception in onMessage(): " + e.toString());
		} catch(Exception e) {
		    e.printStackTrace();
	    }
	}
    
    
    /**
     * Requires setProperties first, because both portableContext and topicFactoryName come from
     * it.
     */
    public void InitSubscriber() {
		try {
			connectionFactory = (TopicConnectionFactory) portableContext.lookup(topicFactoryName,
			        TopicConnectionFactory.class);
			connection = connectionFactory.createTopicConnection();
		} catch (JMSException ex) {
			System.err.println("Connection problem: " + ex.toString());
			System.exit(1);
		} catch (PortableContextException e) {
			System.err.println("Portable JNDI lookup problem: " + e.toString());
			System.exit(1);
		} catch(Exception e) {
		    // Second attempt after an unexpected failure
		    try {
	            connectionFactory = (TopicConnectionFactory) portableContext.lookup(topicFactoryName,
			        TopicConnectionFactory.class);
			    connection = connectionFactory.createTopicConnection();
	        } catch (JMSException ex) {
			    System.err.println("Connection problem: " + ex.toString());
				System.exit(1);
			} catch (PortableContextException ex) {
				System.err.println("Portable JNDI lookup problem: " + ex.toString());
				System.exit(1);
			}
		}
	}

	public void startSubscriber() {
		try {
			System.out.println("Starting subscriber");
			// JMS requires the client ID before the connection is otherwise used, and a durable
			// subscriber cannot be created without one.
			connection.setClientID("system");
		    logTopic = (Topic)portableContext
		                .lookup(topicLogName, Topic.class);
		    logSession = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		    // A durable subscription lets the provider keep messages published while this server
		    // is not connected.
		    logSubscriber = logSession.createDurableSubscriber(logTopic,topicLogDurableName);
		    logSubscriber.setMessageListener(this);
		    
		    traceTopic = (Topic)portableContext
                    .lookup(topicTraceName, Topic.class);
		    traceSession = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		    traceSubscriber = traceSession.createDurableSubscriber(traceTopic,topicTraceDurableName);
		    traceSubscriber.setMessageListener(this);

		    // Delivery to the listeners begins only once the connection is started, after both
		    // subscribers are registered.
		    connection.start();
		} catch (JMSException e) {
			System.err.println("Exception occurred: " + e.toString());
			System.exit(1);
		} catch (PortableContextException e) {
			System.err.println("Portable JNDI lookup problem: " + e.toString());
			System.exit(1);
		}
	}

	 public void finish() {
	        if ( connection != null ) {
	            try {
	                connection.close();
	            } catch (JMSException ex) {
	            	System.err.println(ex);
	            }
	        }
	    }
	
	/**
	 * Reads the properties and Log prepared by the base class, then performs setup in the order
	 * the methods depend on.
	 */
	public void go() {
		properties = this.getPropiedades();
		log = this.getLog();
	    setProperties(this.properties);
	    InitSubscriber();
	    startSubscriber();
	    while(true) {
			   try {
				// Sleeps in 24-hour slices and ignores interrupts, so the loop never ends; the
				// work is done by the message listeners.
				Thread.currentThread().sleep(86400000);
			} catch (InterruptedException e) {
			}
		}
	}
}
