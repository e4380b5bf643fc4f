/*
 * Empty interface that declares no methods and has no type parameters.
 */
package pt.isa.smslib.commons.interfaces;

public interface ISMSComms {	

}
