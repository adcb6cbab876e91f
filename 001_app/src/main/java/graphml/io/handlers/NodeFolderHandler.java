/*
 * Parse listener that turns a node element's yfiles.foldertype attribute into creation flags on
 * the context's BooleanMap binding: folder sets the folder flag, and group sets the group flag
 * that GroupNodeDecorator reads.
 */
package graphml.io.handlers;

import app.graph.GraphFlags;
import org.w3c.dom.Element;

import io.graphml.input.BooleanMap;
import io.graphml.input.NodeEvent;
import io.graphml.input.ParseListenerAdapter;

class NodeFolderHandler extends ParseListenerAdapter
{
	NodeFolderHandler()
	{

	}

	@Override
	public void applyFolderType( NodeEvent event )
	{
		Class class1 = GraphmlReader.propertyClass == null
			? (GraphmlReader.propertyClass = GraphmlReader.loadClass( "z.w.g.z.n"))
			: GraphmlReader.propertyClass;
		// Without the binding, no flag is set.
		BooleanMap n = ((BooleanMap)event.getContext().getBinding(class1));
		if(n != null)
		{
			Element e = event.getElement();
			String attr;
			if("folder".equals(attr = e.getAttribute("yfiles.foldertype")))
			{
				n.put("y.io.graphml.input.CreationPropertyKeys.IS_FOLDER_NODE", Boolean.TRUE);
				// When GraphFlags.enabled is set, a folder value goes on to the group check, which
				// cannot match because the value is folder.
				if(!GraphFlags.enabled)
					return;
			}

			if("group".equals(attr))
				n.put("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE", Boolean.TRUE);
		}
	}
}
