// Stand-in for the messaging layer's marker of a service reachable through the post office.
package com.dorratra.isengard.messageprimitives.service;

public interface IMessageService {
}
