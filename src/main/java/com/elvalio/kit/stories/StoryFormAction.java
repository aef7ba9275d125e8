package com.elvalio.kit.stories;

public class StoryFormAction {  // this is the internal version of a defined action
	private String actionCommand;
	private String actionContent;
	private StoryActionHost actionHost;
	
	public static enum StoryActionHost {
		/**
		 * toString gives these short names rather than the enum names.
		 */
		ACTION_HOST_LOCAL("local"),	   // trigger something immediately on the device;
		ACTION_HOST_REMOTE("remote"),  // the action must go through a round trip to the server;
		ACTION_HOST_STORY("story");	   // the action results in a story action;

		private final String text;

		private StoryActionHost(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	/**
	 * Actions default to local host with empty command and content, never null.
	 */
	public StoryFormAction() {
		actionCommand = "";
		actionContent = "";
		actionHost = StoryActionHost.ACTION_HOST_LOCAL;
	}
	public StoryFormAction(String command) {
		actionCommand = command;
		actionContent = "";
		actionHost = StoryActionHost.ACTION_HOST_LOCAL;
	}
	public StoryFormAction(String command, String content) {
		actionCommand = command;
		actionContent = content;
		actionHost = StoryActionHost.ACTION_HOST_LOCAL;
	}
	public StoryFormAction(String command, String content, StoryActionHost host) {
		actionCommand = command;
		actionContent = content;
		actionHost = host;
	}
	public String getActionCommand() {
		return actionCommand;
	}
	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}
	public String getActionContent() {
		return actionContent;
	}
	public void setActionContent(String actionContent) {
		this.actionContent = actionContent;
	}
	public StoryActionHost getActionHost() {
		return actionHost;
	}
	public void setActionHost(StoryActionHost actionHost) {
		this.actionHost = actionHost;
	}

}
