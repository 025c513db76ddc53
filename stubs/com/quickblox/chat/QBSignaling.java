// Stand-in for the QuickBlox SDK (not served by any registry reachable here): a signaling channel with one user.
package com.quickblox.chat;

public abstract class QBSignaling {
}
