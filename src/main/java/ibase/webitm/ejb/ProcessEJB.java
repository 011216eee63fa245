package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/**
 * Base of the process screens: getData fills the screen's detail rows, process acts on the rows
 * sent back. The caller sets the user first (its connection is getConnection()).
 */
public abstract class ProcessEJB extends ValidatorEJB
{
	/**
	 * This form is given no screen data as arguments.
	 */
	public abstract String process() throws RemoteException, ITMException;

	public abstract String process(String xmlString, String xmlString2, String windowName, String xtraParams) throws RemoteException, ITMException;

	/**
	 * These overloads take documents that are already parsed. The String overloads take the same
	 * data as XML text, which parseString turns into a Document.
	 */
	public abstract String process(Document dom, Document dom2, String windowName, String xtraParams) throws RemoteException, ITMException;

	public abstract String getData(String xmlString, String xmlString2, String windowName, String xtraParams) throws RemoteException, ITMException;

	public abstract String getData(Document headerDom, Document detailDom, String windowName, String xtraParams) throws RemoteException, ITMException;
}
