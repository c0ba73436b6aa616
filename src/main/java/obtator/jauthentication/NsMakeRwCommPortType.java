/*
 * A comm-port-type message fixed to the "makeRW" tag, built with a newly constructed
 * AuthParameters.
 */
package obtator.jauthentication;

public class NsMakeRwCommPortType extends NsNewCommPortType {
   private static final String MAKE_RW_TAG = "makeRW";

   public NsMakeRwCommPortType(int protocolVersion) {
      super(protocolVersion, "makeRW", new AuthParameters());
   }
}
