//! The parts of reqwest's API that the demo uses.

pub struct Client {}

pub struct RequestBuilder {}

impl Client {
    pub fn new() -> Client { Client {} }
    pub fn get(&self, url: &str) -> RequestBuilder { RequestBuilder {} }
    pub fn post(&self, url: &str) -> RequestBuilder { RequestBuilder {} }
}

impl RequestBuilder {
    pub fn json<T>(self, json: &T) -> RequestBuilder { self }
    pub fn send(self) -> Response { Response {} }
}

pub struct Response {}
