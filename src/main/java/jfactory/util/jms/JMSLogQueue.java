package jfactory.util.jms;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import jfactory.ejb.PortableContext;
import jfactory.ejb.PortableContextException;
import jfactory.ejb.PortableContextFactory;
import jfactory.util.Propiedades;
import jfactory.util.Queue;
import jfactory.util.SingleLog;

/**
 * JMS Log that buffers messages in a queue and publishes them to JMS topics
 */
public class JMSLogQueue extends SingleLog implements Serializable {
	// Properties
	// -----------------------------------------------------------------------------------------------

    public static final String TOPIC_CONNECTION_FACTORY =      "jfactory.util.Log.jms.TopicConnectionFactory";
    /**
     * When a key is missing from the properties, the matching DEFAULT_ name is used unchanged as
     * the lookup name in the portable context.
     */
    public static final String DEFAULT_TOPIC_CONNECTION_FACTORY =     "javax.jms.TopicConnectionFactory";
    
    public static final String TOPIC_TRACE =                   "jfactory.util.Log.jms.TopicTrace";
    public static final String DEFAULT_TOPIC_TRACE =                  "TopicTrace";
    
    public static final String TOPIC_TRACE_DURABLE =           "jfactory.util.Log.jms.TopicTraceDurable";
    public static final String DEFAULT_TOPIC_TRACE_DURABLE =          "TopicTraceDurable";
    
    public static final String TOPIC_LOG =                     "jfactory.util.Log.jms.TopicLog";
    public static final String DEFAULT_TOPIC_LOG =                    "TopicLog";
    
    public static final String TOPIC_LOG_DURABLE =             "jfactory.util.Log.jms.TopicLogDurable";
    public static final String DEFAULT_TOPIC_LOG_DURABLE =            "TopicLogDurable";
    
    /**
     * setProperties reads both keys with getInt, so the initial values of the delivery mode fields
     * are always replaced.
     */
    public static final String LOG_DELIVERY_MODE =             "jfactory.util.Log.jms.logDeliveryMode";
    public static final String TRACE_DELIVERY_MODE =           "jfactory.util.Log.jms.traceDeliveryMode";


	// Attributes
	// --------------------------------------------------------------------------------------------

    /** The trace level */
    public int _nivelTraza = TRACE;

    /** The delivery mode */
    public int logDeliveryMode = DeliveryMode.PERSISTENT;

    public int traceDeliveryMode = DeliveryMode.NON_PERSISTENT;
    
	public String topicFactoryName = null;

	public String topicLogName = null;

	public String topicTraceName = null;

	/** Soporte para transfer de objetos PortableContext */
	public transient PortableContext portableContext = null;

	/** JMS connection */
	public transient TopicConnectionFactory connectionFactory = null;

	public transient TopicConnection connection = null;

    /** TopicLog*/
    public transient Topic  logTopic = null;
    public transient TopicSession  logSession = null;
    public transient TopicPublisher  logPublisher = null;

    /** TopicTrace*/
    public transient Topic  traceTopic = null;
    public transient TopicSession  traceSession = null;
    public transient TopicPublisher  tracePublisher = null;

	/** Tiempo de dormir del hilo que lee de la cola de mensajes. En milisegundos */
	public static final int JMS_QUEUE_LOG_SLEEP_TIME = 2000;
	
    /** Buffer de mensajes. */
    public transient Queue messageQueue = null;
    /** Flag que detiene el thread en espera activa que vacia el buffer de mensajes. */
    public boolean stopped = false;

	
	// Methods
	// ------------------------------------------------------------------------------------------------

	/**
	 * Crea el portableContext, la conexion JMS, las sesiones y publicadores de log y traza, y
	 * arranca el hilo que vacia el buffer de mensajes si aun no existe.
	 */
	public void openStreams() {
		try {
			// This runs from setProperties and also from the worker thread after a failed publish.
			// Each call replaces the context, connection, sessions and publishers. If a step
			// throws, the error is only printed: fields already set keep their new values and the
			// later ones keep their old values.
			portableContext = new PortableContextFactory(_properties).createPortableContext();
			connectionFactory = (TopicConnectionFactory)portableContext.lookup(topicFactoryName,
			        TopicConnectionFactory.class);
			connection = connectionFactory.createTopicConnection();
			
		    logTopic = (Topic)portableContext.lookup(topicLogName, Topic.class);
		    
		    
		    logSession = connection.createTopicSession(
				     false,Session.AUTO_ACKNOWLEDGE);
		   logPublisher = 
				logSession.createPublisher(
						logTopic);
		   
			    traceTopic = (Topic)portableContext.lookup(topicTraceName, Topic.class);
			    traceSession = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			    tracePublisher = traceSession.createPublisher(traceTopic);
			    
				
				//Create and start worker thread
			    if (messageQueue == null) {
					stopped = false;
					messageQueue = new Queue();
					
					Runnable runnable = new Runnable() {
						public void run() {
						    MessageQueued mqued;
						    while (!stopped) {
                                try {
                                    // Messages are published in batches. After each 2000 ms sleep
                                    // the whole queue is drained, so a message can wait about two
                                    // seconds. An interrupt is only printed, and the loop goes on.
                                    Thread.currentThread().sleep(JMS_QUEUE_LOG_SLEEP_TIME);
                                } catch (InterruptedException ex) {
                                    System.err.println(ex.toString());
                                }
                                // A null from dequeue ends the batch. The types are the
                                // MessageQueued constants, and any other type is dropped without
                                // notice.
                                while ((mqued = (MessageQueued)messageQueue.dequeue()) != null) {
                                    switch (mqued.getType()) {
                                        case MessageQueued.WRITE_RAW_TRACE:
                                            qWriteRawTrace(mqued.getMessage());
                                            break;
                                        case MessageQueued.WRITE_TRACE:
                                            qWriteTrace((TraceMsg)mqued.getMessage());
                                            break;
                                        case MessageQueued.WRITE_RAW_LOG:
                                            qWriteRawLog(mqued.getMessage());
                                            break;
                                        case MessageQueued.WRITE_LOG:
                                            qWriteLog((LogMsg)mqued.getMessage());
                                    }
                                }
						    }
						}
					};
					Thread th = new Thread(runnable);
					// A daemon thread does not keep the JVM alive, so messages still queued at
					// exit are not published.
					th.setDaemon(true);
					th.start();
				}
		} catch (JMSException ex) {
			System.err.println("Connection problem: " + ex.toString());
		} catch (PortableContextException e) {
			System.err.println("Portable JNDI lookup problem: " + e.toString());
		} catch (Exception e) {
			    System.err.println("Unknown problem: " + e.toString());
		}
	}

	/**
	 * Cierra los publicadores y las sesiones JMS, ignorando cualquier error
	 */
	public void closeStreams() {
		// All four closes share one try. The first exception stops the rest, including the
		// NullPointerException thrown when the streams never opened.
		try {
			logPublisher.close();
			logSession.close();
			tracePublisher.close();
			traceSession.close();
		} catch (Throwable e) {}
	}

	/**
	 * Asigna las propiedades que toma el objeto y abre las conexiones; si no se abren (y no hay
	 * buffer de mensajes) lanza IllegalStateException
	 */
	public void setProperties(Properties properties) {
		// Obligatory when is defined this Log in this log !!
		properties.put("jfactory.util.Log.objetoLog", this);
		// The new _properties
		this._properties = (properties instanceof Propiedades) ? (Propiedades)properties : new Propiedades(properties);
		
		// Each topic name falls back to its DEFAULT_ constant. The durable names are not read
		// here; only the server uses them.
		topicFactoryName = _properties.getString(TOPIC_CONNECTION_FACTORY);
		if (topicFactoryName == null) {
 		    topicFactoryName = DEFAULT_TOPIC_CONNECTION_FACTORY;
        }
        topicLogName = _properties.getString(TOPIC_LOG);
       if (topicLogName == null) {
           topicLogName = DEFAULT_TOPIC_LOG;
       }
       topicTraceName  = _properties.getString(TOPIC_TRACE);
       if (topicTraceName == null) {
           topicTraceName = DEFAULT_TOPIC_TRACE;
       }
       
       // No default applies here. The values go straight to publish as the delivery mode, and JMS
       // accepts only DeliveryMode.PERSISTENT or NON_PERSISTENT.
       logDeliveryMode = _properties.getInt(LOG_DELIVERY_MODE);
       traceDeliveryMode = _properties.getInt(TRACE_DELIVERY_MODE);
       
       // Only qWriteTrace filters on this level. Raw traces and log messages are always published.
       this._nivelTraza = _properties.getInt("jfactory.util.Log.nivelTraza");
		openStreams();
		// openStreams reports failures only by printing, so a null queue is the one sign that the
		// first open failed. readObject runs this again, because the queue and the JMS fields are
		// transient.
		if (messageQueue == null) {
			throw new IllegalStateException("JMS connection not opened");
		}
	}
	
	// public API to write messages
	/**
	 * Writes a message directly on a TopicTrace without any formatting
	 * 
	 * @param objMessage The message to write
	 */
	public void writeRawTrace(Object objMessage) {
	    // The write methods only enqueue and return. They throw NullPointerException until
	    // setProperties has succeeded, because messageQueue is null until then. The text is built
	    // now, on the caller's thread.
	    messageQueue.enqueue(new MessageQueued(objectToString(objMessage), 
	            MessageQueued.WRITE_RAW_TRACE));
	}
	
	/**
	 * Writes a message on a TopicTrace in a TraceMsg formatted message
	 * 
	 * @param objMessage The message to write
	 */
	public void writeTrace(Object objMessage) {
	    // Building the TraceMsg here records the caller's thread name and the time of the call.
	    // Built in the worker, it would carry the worker's thread and the publish time instead.
	    TraceMsg trazaMsg = new TraceMsg(this.objectToString(objMessage));
	    messageQueue.enqueue(new MessageQueued(trazaMsg, MessageQueued.WRITE_TRACE));
	}
	
	/**
	 * Writes a message on a TopicTrace in a TraceMsg formatted message
	 * 
	 * @param nivelTraza The level message
	 * @param objClass The class
	 * @param method The method
	 * @param objMessage The message
	 */
	public void writeTrace(int nivelTraza, 
	        Object objClass, String method, 
	        Object objMessage) {
	    TraceMsg trazaMsg = new TraceMsg(nivelTraza, objClass, method, objectToString(objMessage));
	    messageQueue.enqueue(new MessageQueued(trazaMsg, MessageQueued.WRITE_TRACE));
	}
	
	/**
	 * Writes a message directly on a TopicLog without any formatting
	 * 
	 * @param objMessage The message to write
	 */
	public void writeRawLog(Object objMessage) {
	    messageQueue.enqueue(new MessageQueued(objectToString(objMessage), MessageQueued.WRITE_RAW_LOG));
	}
	
	/**
	 * Writes a message on a TopicLog in a LogMsg formatted message
	 * 
	 * @param objMessage The message to write
	 */
	public void writeLog(Object objMessage) {
	    // As in writeTrace, the LogMsg records the caller's thread and time at enqueue.
	    LogMsg logMsg = new LogMsg(this.objectToString(objMessage));
	    messageQueue.enqueue(new MessageQueued(logMsg, MessageQueued.WRITE_LOG));
	}
	
	// methods that actually publish the queued messages
	/**
	 * Actually writes a message directly on a TopicTrace without any formatting
	 * 
	 * @param objMessage The message to write
	 */
	public void qWriteRawTrace(Object objMessage) {
		try {
		    TextMessage message = traceSession.createTextMessage();
		    message.setText(this.objectToString(objMessage));
		    // Priority 0 and time-to-live 0, which in JMS means the message never expires.
		    tracePublisher.publish(message,traceDeliveryMode,0, 0);
		} catch(Exception e) {
		    // Any failure, including a null session after a failed open, triggers one reconnect
		    // through openStreams and a single retry. A second JMSException is printed and the
		    // message is dropped. Other exceptions on the retry are caught neither here nor in the
		    // worker loop, so they end the worker thread.
		    this.openStreams();
		    try {
		        TextMessage message = traceSession.createTextMessage();
			    message.setText(this.objectToString(objMessage));
			    tracePublisher.publish(message,traceDeliveryMode,0, 0);
		    } catch(JMSException ex) {
		        System.err.println("Error in WriteRawTrace: " + ex);
                ex.printStackTrace();
            }
		}
	}

	/**
	 * Actually writes a message on a TopicTrace in a TraceMsg formatted message
	 * 
	 * @param traceMsg The TraceMsg message to write
	 */
	public void qWriteTrace(TraceMsg traceMsg) {
		// Messages whose own level is greater than _nivelTraza are dropped without publishing.
		if (traceMsg.getLevel() <= _nivelTraza) {
			try {
		        ObjectMessage objectMessage = traceSession.createObjectMessage();
			    objectMessage.setObject(traceMsg);
			    tracePublisher.publish(objectMessage,traceDeliveryMode,
			            0, 0);
			} catch(Exception e) {
			    // Same rule as qWriteRawTrace: one reconnect and one retry.
			    this.openStreams();
			    try {
			        ObjectMessage objectMessage = traceSession.createObjectMessage();
				    objectMessage.setObject(traceMsg);
				    tracePublisher.publish(objectMessage,traceDeliveryMode,
				            0,0);
			    } catch(JMSException ex) {
			        System.err.println("Error in WriteTrace: " + ex);
	                ex.printStackTrace();
	            }
			}
		}
	}
	
	/**
	 * Actually writes a message directly on a TopicLog without any formatting
	 * 
	 * @param objMessage The message to write
	 */
	public void qWriteRawLog(Object objMessage) {
		try {
		    TextMessage logMessage = logSession.createTextMessage();
		    logMessage.setText(this.objectToString(objMessage));
		    // Log messages use logDeliveryMode and traces use traceDeliveryMode. Both go out with
		    // priority 0 and no expiry.
		    logPublisher.publish(logMessage,logDeliveryMode,0, 0);
		} catch(Exception e) {
		    this.openStreams();
		    try {
		        TextMessage logMessage = logSession.createTextMessage();
			    logMessage.setText(this.objectToString(objMessage));
			    logPublisher.publish(logMessage,logDeliveryMode,0, 0);
		    } catch(JMSException ex) {
		        System.err.println("Error in WriteRawLog: " + ex);
                ex.printStackTrace();
            }
		}
	}
	
	/**
	 * Actually writes a message on a TopicLog in a LogMsg formatted message
	 * 
	 * @param logMsg The LogMsg message to write
	 */
	public void qWriteLog(LogMsg logMsg) {
		try {
		    ObjectMessage objectMessage = logSession.createObjectMessage();
		    objectMessage.setObject(logMsg);
		    logPublisher.publish(objectMessage,logDeliveryMode,0,0);
		} catch(Exception e) {
		    // Same reconnect and retry as the trace methods. LogMsg has no level, so log entries
		    // are never filtered.
		    this.openStreams();
		    try {
		        ObjectMessage objectMessage = logSession.createObjectMessage();
			    objectMessage.setObject(logMsg);
			    logPublisher.publish(objectMessage,logDeliveryMode,0,0);			    
		    } catch(JMSException ex) {
		        System.err.println("Error in WriteLog: " + ex);
                ex.printStackTrace();
            }
		}
	}

	/**
	 * Lectura y deserializacion del objeto. Lanza excepcion IOException, ClassNotFoundException
	 */
	private void readObject(ObjectInputStream s)
	    throws java.io.IOException, ClassNotFoundException {

		// The default deserialization
		s.defaultReadObject();

		// Set the properties.
		setProperties(_properties);
	}

	/**
	 * Escritura y serializacion del objeto. Lanza excepcion IOException
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {

		// We dont save the connections, nor the portableContext
		portableContext = null;

		// Eliminamos la asignacion que hicimos en setProperties
		_properties.remove("jfactory.util.Log.objetoLog");

		// The object serialization.
		s.defaultWriteObject();

		// Restauramos la asignacion que eliminamos
		_properties.put("jfactory.util.Log.objetoLog", this);
		
		// And construct the PortableContext again:
		portableContext = new PortableContextFactory(_properties).createPortableContext();
	}
}
