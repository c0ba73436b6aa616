package obtator.jclient;

public class ClientSession {
}
