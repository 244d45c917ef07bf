/*
 * Empty interface with no methods; ContentConfig holds one in a transient field.
 */
package lib.event.callback;

public interface ActionListener {

}
