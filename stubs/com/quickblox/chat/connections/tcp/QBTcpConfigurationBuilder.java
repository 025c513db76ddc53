// Stand-in for the QuickBlox SDK (not served by any registry reachable here): chat connection settings.
package com.quickblox.chat.connections.tcp;

public class QBTcpConfigurationBuilder {

    /**
     * The timeout is ignored in this stub; the SDK applies it to the chat socket.
     */
    public QBTcpConfigurationBuilder setSocketTimeout(int socketTimeout) {
        return this;
    }
}
