/*
 * Packet extension that carries a list of AppAgent entries under the jeEvent element in the app
 * namespace. Agents are appended one at a time with addAgent and read back with getAgents.
 */
package com.renlelia.qixin.protocol;

import com.renlelia.qixin.service.AppAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class AppAgentListExtension implements PacketExtension {
    private List<AppAgent> agents = new ArrayList<AppAgent>();

    public List<AppAgent> getAgents() {
      // Returns the internal list itself, not a copy, so callers see later additions and can
      // change it. The null branch yields an empty immutable list.
      if (this.agents == null) return Collections.emptyList();
      return this.agents;
    }

    public void addAgent(AppAgent agent) {
      if (this.agents == null)
        this.agents = new ArrayList<AppAgent>();
      this.agents.add(agent);
    }

    public String getElementName()
    {
      return "jeEvent";
    }

    public String getNamespace()
    {
      return "je:eim:app";
    }

  @Override
  public String toXML() {
    return null;
  }
}
